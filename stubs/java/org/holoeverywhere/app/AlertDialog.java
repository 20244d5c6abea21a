// Stand-in for the holo widget library's AlertDialog: the framework alert dialog and a builder
// for it.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Framework alert dialog.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Collects the title, message, buttons and cancelability, then creates the dialog.
	 */
	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * A new dialog with what was set; either button dismisses it after its listener runs.
		 */
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context);
			if (title != null)
				dialog.setTitle(title);
			if (message != null)
				dialog.setMessage(message);
			if (positiveText != null)
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			if (negativeText != null)
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
