/*
 * Each asyncDownload starts a new thread that copies the URL into an output stream 8 KB at a time.
 * The id is captured when the download starts, while the listener is read on the download thread
 * each time it is used. cancel affects any running download, and starting another clears the flag.
 */
package obbetia.net;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time over HTTP on a thread of its own, reporting progress to its
 * listener.
 */
public class HttpFileDownloader {

	public interface HttpFileDownloaderListener {
		public void onDownload(int id, float percent);

		public void onFinished(int id, String downloadedFile);

		public void onProcess(int id, float finished, float total);

		public void onFailed(int id);
	}

	private HttpFileDownloaderListener listener;
	private int id;
	private String downloadPath = "";
	private volatile boolean cancelled;

	public void setListener(HttpFileDownloaderListener listener) {
		this.listener = listener;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setDownloadPath(String path) {
		this.downloadPath = path;
	}

	/**
	 * The text after the last "/", without a query.
	 */
	public static String getFileName(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		int query = name.indexOf("?");
		return query < 0 ? name : name.substring(0, query);
	}

	public void asyncDownload(String url) {
		// The path is downloadPath followed directly by the name, so downloadPath needs its own
		// trailing separator. The file is created on the calling thread, and if that fails,
		// onFailed is reported at once.
		String path = downloadPath + getFileName(url);
		try {
			asyncDownload(url, path, new FileOutputStream(path));
		} catch (IOException e) {
			if (listener != null)
				listener.onFailed(id);
		}
	}

	/**
	 * Writes the file into the stream, and reports it as path.
	 */
	public void asyncDownload(final String url, final String path, final OutputStream out) {
		cancelled = false;
		final int downloadId = id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20 * 1000);
					conn.setReadTimeout(20 * 1000);
					// getContentLength is -1 when the server gives no length, and the percent is
					// then reported as 0.
					float total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[8192];
					float finished = 0;
					int len;
					while ((len = in.read(buffer)) > 0) {
						// Cancellation is checked after each read, so it stops before that chunk
						// is written and ends in onFailed.
						if (cancelled)
							throw new IOException("cancelled");
						out.write(buffer, 0, len);
						finished += len;
						if (listener != null) {
							listener.onProcess(downloadId, finished, total);
							// With a total of 200000 bytes and 50000 written, the percent is 25.
							listener.onDownload(downloadId, total > 0 ? finished * 100 / total : 0);
						}
					}
					in.close();
					out.close();
					if (listener != null)
						listener.onFinished(downloadId, path);
				} catch (IOException e) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
					if (listener != null)
						listener.onFailed(downloadId);
				}
			}
		}).start();
	}

	public void cancel() {
		cancelled = true;
	}
}
