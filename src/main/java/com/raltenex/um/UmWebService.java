/*
 * Registers this phone with the user-management web service and signs it out again through
 * blocking calls. Any result with an error code above 0 is turned into an IOException.
 */
package com.raltenex.um;

import java.io.IOException;

import obbetia.webservice.RemoteCallResult;
import obbetia.webservice.RemoteClient;

/**
 * Registration of this phone with the user-management web service.
 */
public class UmWebService {
	private static final RemoteClient client = new RemoteClient();

	public static String getClientId(String deviceId) throws IOException {
		return call("getClientId", deviceId);
	}

	public static String registerFromUM(String clientId) throws IOException {
		return call("registerFromUM", clientId);
	}

	public static String loginOutFromUM(String number, String clientId) throws IOException {
		return call("loginOutFromUM", number, clientId);
	}

	/**
	 * The client has no callback, so the call blocks and returns its result. On success the caller
	 * gets that result's toString().
	 */
	private static String call(String funcName, Object... args) throws IOException {
		RemoteCallResult result = client.call(funcName, args);
		if (result.getErrorCode() > 0) {
			throw new IOException(funcName + ": " + result.getErrorMessage());
		}
		return result.toString();
	}
}
