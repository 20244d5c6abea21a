/*
 * Checks that a remembered username greets the user on the welcome screen, and that its explore
 * button opens an activity whose three-page pager and circle indicator agree on each page. It also
 * checks that the welcome screen stays open until skip is clicked. The two helpers read the page
 * in view and the filled circle from the pager and indicator, so each page is checked by what it
 * shows.
 */
package com.elbevio.globe.muztah;

import static com.elbevio.globe.muztah.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elbevio.globe.muztah.WelcomePageFragment.WelcomePageActivity;
import com.elbevio.globe.muztah.util.CirclePageIndicator;
import com.globetel.yo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WelcomeTest extends AppTestCase {

	/**
	 * Ordered so a section's index equals the pager page expected to show it.
	 */
	private static final int[] SECTIONS = { R.id.rel_first_screen, R.id.rel_second_screen, R.id.rel_third_screen };

	@Test
	public void welcomeLeadsToExploreAndItsThreePages() throws Exception {
		app.getSharedPreferences("rememberedCredentials", 0).edit().putString("username", "alice").commit();
		WelcomePageActivity welcome = open(WelcomePageActivity.class);
		assertEquals("Hi alice,", ((TextView) welcome.findViewById(R.id.welcome_page_hi_username)).getText().toString());
		// Its buttons keep the button look.
		assertNotNull(welcome.findViewById(R.id.Welcome_Explore_yo).getBackground());
		welcome.findViewById(R.id.Welcome_Explore_yo).performClick();
		ExploreFragment.ExploreActivity explore = open(nextStarted());
		assertFalse(welcome.isFinishing());

		ViewPager pager = (ViewPager) explore.findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) explore.findViewById(R.id.indic);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			// Passing false jumps straight to the page, so the pager's scroll position lands
			// exactly on that page's left edge.
			pager.setCurrentItem(page, false);
			idle();
			assertEquals(page, shownSection(pager));
			assertEquals(page, filledCircle(indicator));
		}

		welcome.findViewById(R.id.Welcome_Skip).performClick();
		started(MainNavigationActivityNew.class);
		assertTrue(welcome.isFinishing());
	}

	/** The one section shown by the page in view (-1: none, 3: more than one). */
	private static int shownSection(ViewPager pager) {
		int shown = -1;
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			// The loop condition admits only the child whose left edge equals the pager's scroll,
			// the page in view. If sections 0 and 2 were both visible there, shown would go -1, 0,
			// then 3.
			for (int i = 0; page.getLeft() == pager.getScrollX() && i < 3; i++)
				if (page.findViewById(SECTIONS[i]).getVisibility() == View.VISIBLE) shown = shown == -1 ? i : 3;
		}
		return shown;
	}

	/** Draws the indicator and returns the index of its filled circle. */
	private static int filledCircle(CirclePageIndicator indicator) {
		List<Paint.Style> circles = new ArrayList<Paint.Style>();
		// The Canvas subclass draws nothing; it records each circle's paint style in drawing
		// order.
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				circles.add(paint.getStyle());
			}
		});
		assertEquals(3, circles.size());
		// Gives -1 when no circle is filled.
		return circles.indexOf(Paint.Style.FILL);
	}
}
