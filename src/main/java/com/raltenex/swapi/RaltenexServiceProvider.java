package com.raltenex.swapi;

import android.content.Context;

import obbetia.deservice.SRTDEPackage;

/**
 * The Raltenex provider: the Obbetia protocol on the Raltenex port.
 */
public class RaltenexServiceProvider extends SRTDEPackage {
	public static final int PORT = 11991;

	public RaltenexServiceProvider(Context context) {
		super(PORT);
	}
}
