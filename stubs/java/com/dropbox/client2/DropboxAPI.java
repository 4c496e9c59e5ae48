package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.dropbox.client2.session.Session;

/**
 * Stand-in for the Dropbox "client2" SDK, whose library is not served and whose server is gone.
 * It has only the members the app calls. The remote store is a folder on this machine: the system
 * property "dropbox.stand_in.dir", by default "dropbox" under java.io.tmpdir (the app's cache
 * folder on a device). Upload, listing and download copy files to and from it.
 */
public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/** The folder that stands in for the remote store. */
	private static File root() {
		File dir = new File(System.getProperty("dropbox.stand_in.dir", System.getProperty("java.io.tmpdir") + "/dropbox"));
		dir.mkdirs();
		return dir;
	}

	public static class Entry {
		public boolean isDir;
		public long bytes;
		public String path;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxFileInfo {
	}

	public interface UploadRequest {
		Entry upload() throws DropboxException;
	}

	public static class DropboxException extends Exception {
		public DropboxException(Throwable cause) {
			super(cause);
		}
	}

	private static Entry entry(File f, String path) {
		Entry e = new Entry();
		e.isDir = f.isDirectory();
		e.bytes = f.length();
		e.path = path;
		return e;
	}

	/**
	 * Calls the listener after every buffer and never reads progressInterval, unlike the SDK,
	 * which spaces its progress calls by that interval.
	 */
	private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (listener != null)
				listener.onProgress(done, total);
		}
	}

	public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, final long length, final ProgressListener listener) {
		return new UploadRequest() {
			public Entry upload() throws DropboxException {
				File to = new File(root(), path);
				try {
					OutputStream out = new FileOutputStream(to);
					copy(is, out, length, listener);
					out.close();
					is.close();
				} catch (IOException e) {
					throw new DropboxException(e);
				}
				return entry(to, path);
			}
		};
	}

	/**
	 * fileLimit, hash and rev are ignored here, and a missing path gives a plain DropboxException
	 * rather than the SDK's server error 404.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File f = new File(root(), path);
		if (!f.exists())
			throw new DropboxException(new IOException("not found: " + path));
		Entry e = entry(f, path);
		if (e.isDir && list) {
			e.contents = new ArrayList<Entry>();
			for (File c : f.listFiles())
				e.contents.add(entry(c, (path.endsWith("/") ? path : path + "/") + c.getName()));
		}
		return e;
	}

	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
		File f = new File(root(), path);
		try {
			InputStream in = new FileInputStream(f);
			copy(in, os, f.length(), listener);
			in.close();
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		return new DropboxFileInfo();
	}
}
