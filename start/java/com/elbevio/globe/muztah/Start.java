package com.elbevio.globe.muztah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import org.stubs.account.AccountService;
import org.stubs.contacts.ContactsProvider;

/**
 * The start: runs the app on its host here, Robolectric, and does the host's part and no more.
 * It starts the account-service stand-in, registers the contacts-provider stand-in, launches
 * MuztahLauncher, creates and runs each service that the app starts, follows each activity that
 * the app opens, and prints each screen it reaches (the activity's name and the texts it shows).
 * Not a test: the default test run leaves it out; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// The account service must be running before the launcher starts, so the app's first web
		// calls find it.
		AccountService.start();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication host = shadowOf(app);
		List<Activity> opened = new ArrayList<Activity>();

		show(Robolectric.buildActivity(MuztahLauncher.class).setup().get(), opened);
		// Follows the app until it opens nothing new for two seconds of its own time.
		for (int quiet = 0; quiet < 20; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service = host.getNextStartedService();
			Intent activity = host.getNextStartedActivity();
			if (service != null) {
				run(service);
			} else if (activity != null) {
				show(open(activity), opened);
			} else {
				quiet++;
				continue;
			}
			quiet = 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static void run(Intent intent) {
		try {
			// Only explicit intents work here: an intent with no component makes getComponent()
			// null and throws.
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Runs the service as one start with no flags and start id 1, as the system would for
			// its first start.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			System.out.println("[service] " + type.getSimpleName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void show(Activity activity, List<Activity> opened) {
		opened.add(activity);
		// Runs the work the new screen has posted, so the texts below are the ones it shows after
		// setting up.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[screen] " + activity.getClass().getName());
		texts(activity.getWindow().getDecorView());
	}

	private static void texts(View view) {
		// Hidden and gone views are skipped together with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint; when both are empty, nothing is printed for
			// the view.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("    " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}
}
