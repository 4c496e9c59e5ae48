package com.dropbox.client2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.dropbox.client2.session.Session;

/** Stand-in for the Dropbox client2 SDK (not served): see README. */
public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public static class Entry {
		public boolean isDir;
		public long bytes;
		public String path;
		public List<Entry> contents = new ArrayList<Entry>();

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxFileInfo {
	}

	public interface UploadRequest {
		Entry upload() throws Exception;
	}

	public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length, ProgressListener listener) throws Exception {
		throw new Exception("not linked");
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws Exception {
		throw new Exception("not linked");
	}

	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws Exception {
		throw new Exception("not linked");
	}
}
