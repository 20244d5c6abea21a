/*
 * Loads the native "sip" library when the class is first initialised, so that its native init
 * method can be called.
 */
package com.elbevio.globe.muztah;

public class SIPWrapper {
	
	static {
		System.loadLibrary("sip");
	}

	public static native int init();
}
