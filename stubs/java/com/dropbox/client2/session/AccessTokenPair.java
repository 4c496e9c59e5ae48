package com.dropbox.client2.session;

/** Stand-in for the Dropbox "client2" SDK (not served; its server is gone): what the app passes around. */
public class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
