package com.dropbox.client2;

/** Stand-in for the Dropbox "client2" SDK (not served): told of the bytes copied so far. */
public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 500;
	}
}
