package com.dropbox.client2.session;

/** Stand-in for the Dropbox client2 SDK (not served): see README. */
public class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
