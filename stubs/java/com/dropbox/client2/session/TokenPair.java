package com.dropbox.client2.session;

/** Stand-in for the Dropbox "client2" SDK (not served; its server is gone): what the app passes around. */
public abstract class TokenPair {
	public final String key;
	public final String secret;

	public TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
