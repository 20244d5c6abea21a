/*
 * Stand-in for the SIP library's echo-canceller calibration screen. Nothing calibrates here (see
 * Hacks.hasBuiltInEchoCanceller); it only keeps whether the result would be sent.
 */
package org.linphone.setup;

import android.support.v4.app.Fragment;

/**
 * This stub does nothing when shown; the library's screen runs an echo calibration.
 */
public class EchoCancellerCalibrationFragment extends Fragment {
	private boolean sendEcCalibrationResult;

	public void enableEcCalibrationResultSending(boolean enabled) {
		sendEcCalibrationResult = enabled;
	}
}
