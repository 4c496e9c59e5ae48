package com.dropbox.client2.session;

/** Stand-in for the Dropbox client2 SDK (not served): see README. */
public interface Session {
	enum AccessType { DROPBOX, APP_FOLDER }
}
