package com.dropbox.client2.session;

/** Stand-in for the Dropbox "client2" SDK (not served; its server is gone): what the app passes around. */
public interface Session {
	/**
	 * Only APP_FOLDER here; the SDK also has DROPBOX.
	 */
	enum AccessType { APP_FOLDER }
}
