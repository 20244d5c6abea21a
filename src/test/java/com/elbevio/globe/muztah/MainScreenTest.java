/*
 * Drives the tabbed main screen under Robolectric. After a sign-in, it checks which tab fragment
 * is visible and what the action bar title reads on each tab. Without a sign-in, it checks that
 * the screen hands off to MuztahLauncher and finishes. It also checks that the older pager-based
 * screen opens on the tab its TAB extra names.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.globetel.yo.R;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

	/**
	 * Fragment tags of the five tabs; assertShown also walks all of them to check that every other
	 * tab stays hidden.
	 */
	private static final String[] TABS = { "Messages", "Recent", "Contacts", "Keypad", "Settings" };

	@Test
	public void opensOnProfileAndEachTabShowsItsFragmentAndTitle() {
		signIn("638171234567", "alice");
		MainNavigationActivityNew main = open(MainNavigationActivityNew.class);
		// A freshly opened screen shows the Settings tab, titled Profile.
		assertShown(main, "Settings", "Profile");
		// Titles line up index by index with TABS; the Messages tab is titled Message, singular.
		String[] titles = { "Message", "Recent", "Contacts", "Keypad", "Profile" };
		for (int i = 0; i < TABS.length; i++) {
			main.mTabHost.setCurrentTabByTag(TABS[i]);
			idle();
			assertShown(main, TABS[i], titles[i]);
		}
	}

	@Test
	public void withoutSipServiceOpensLauncherAndFinishes() {
		MainNavigationActivityNew main = open(MainNavigationActivityNew.class);
		assertEquals(MuztahLauncher.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void olderMainScreenOpensOnTheTabItsExtraNames() throws Exception {
		signIn("638171234567", "alice");
		MainNavigationActivity main = open(new Intent(app, MainNavigationActivity.class).putExtra(MainNavigationActivity.TAB, 2));
		// The pager and the action bar's navigation must both land on index 2.
		assertEquals(2, main.pager.getCurrentItem());
		assertEquals(2, main.bar.getSelectedNavigationIndex());
	}

	/** Only the tab's fragment is visible, and the action bar shows title. */
	private static void assertShown(MainNavigationActivityNew main, String tab, String title) {
		for (String tag : TABS) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			if (tag.equals(tab)) assertTrue(tag, f != null && f.isVisible());
			else assertTrue(tag, f == null || !f.isVisible());
		}
		assertEquals(title, ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());
	}
}
