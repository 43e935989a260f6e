package com.raltenex.mediaserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import fi.iki.elonen.NanoHTTPD;
import obbetia.logger.Logger;
import obbetia.net.NetUtils;

/**
 * Serves this phone's files over HTTP, so that a TV can fetch what it is asked to play.
 */
public class HttpServer {
	private static NanoHTTPD server;
	private static int port;

	/**
	 * Starts serving on port, in place of a server already running.
	 */
	public static synchronized void start(int port) {
		stop();
		NanoHTTPD newServer = new NanoHTTPD(port) {
			@Override
			public Response serve(IHTTPSession session) {
				File file = new File(session.getUri());
				try {
					if (file.isFile())
						return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
								new FileInputStream(file), file.length());
				} catch (IOException e) {
					Logger.error("could not read " + file + ": " + e);
				}
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			}
		};
		try {
			newServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			server = newServer;
			HttpServer.port = port;
		} catch (IOException e) {
			Logger.error("media server could not start on port " + port + ": " + e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * The URL at which a TV fetches the file at localPath from this phone.
	 */
	public static String createAccessibleUrl(String localPath) {
		String host = System.getProperty("mediaserver.host");
		if (host == null)
			host = NetUtils.getIp();
		StringBuilder url = new StringBuilder("http://" + host + ":" + port);
		String[] segments = localPath.split("/", -1);
		try {
			for (int i = 0; i < segments.length; i++) {
				if (i > 0)
					url.append('/');
				url.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
