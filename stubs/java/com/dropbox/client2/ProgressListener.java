package com.dropbox.client2;

/** Stand-in for the Dropbox client2 SDK (not served): see README. */
public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 500;
	}
}
