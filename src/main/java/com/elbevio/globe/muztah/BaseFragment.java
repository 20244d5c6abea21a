package com.elbevio.globe.muztah;

import android.util.Log;
import android.widget.Toast;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

/**
 * Base of the app's fragments: RoboGuice injects their @Inject and @InjectView members, and they
 * share a toast and log helpers tagged with the subclass' name.
 */
public class BaseFragment extends RoboSherlockFragment {

	/**
	 * Shows message in a long toast.
	 */
	protected void toast(String message) {
		// getActivity() is null once the fragment is detached, so call this only while attached.
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Verbose log.
	 */
	protected void log(String message) {
		// The tag is the runtime subclass's simple name, so each fragment logs under its own tag.
		Log.v(getClass().getSimpleName(), message);
	}

	/**
	 * Procedural log: which step runs.
	 */
	protected void plog(String message) {
		Log.i(getClass().getSimpleName(), message);
	}

	/**
	 * Error log.
	 */
	protected void elog(String message) {
		Log.e(getClass().getSimpleName(), message);
	}
}
