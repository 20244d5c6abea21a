/*
 * Stand-in for the SIP library's device quirks table (Hacks): there is no device here, so no
 * device-specific echo calibration is ever needed.
 */
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {
	private Hacks() {
	}

	/**
	 * @return always true: the audio path is treated as having its own echo canceller
	 */
	public static boolean hasBuiltInEchoCanceller() {
		// This stub gives a fixed true; the library answers by device model.
		return true;
	}
}
