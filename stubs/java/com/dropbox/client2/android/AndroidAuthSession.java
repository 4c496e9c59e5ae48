package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Stand-in for the Dropbox "client2" SDK (not served, its server gone): sign-in links at once.
 * startAuthentication succeeds without asking anything, and finishAuthentication, called from the
 * host's next onResume, hands out a local token.
 */
public class AndroidAuthSession implements Session {
	private AccessTokenPair accessTokenPair;
	private boolean authenticated = false;

	/**
	 * Ignores the app keys and access type, unlike the SDK.
	 */
	public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType type) {
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, Session.AccessType type, AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public void startAuthentication(Context context) {
		authenticated = true;
	}

	public boolean authenticationSuccessful() {
		return authenticated;
	}

	/**
	 * Gives a fixed "local" where the SDK returns the user's id.
	 */
	public String finishAuthentication() throws IllegalStateException {
		if (!authenticated)
			throw new IllegalStateException();
		authenticated = false;
		accessTokenPair = new AccessTokenPair("local", "local");
		return "local";
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}
}
