/*
 * Stand-in for the SIP library's call parameters: plain flags an answer is made with.
 */
package org.linphone.core;

public class LinphoneCallParams {
	private boolean videoEnabled;
	private boolean lowBandwidth;

	public boolean getVideoEnabled() {
		return videoEnabled;
	}

	public void setVideoEnabled(boolean enabled) {
		videoEnabled = enabled;
	}

	/**
	 * This stub only stores the flag; the library lowers the call's bitrate with it.
	 */
	public void enableLowBandwidth(boolean enabled) {
		lowBandwidth = enabled;
	}
}
