/*
 * Shows a swipeable run of three screens with a dot indicator. The fragment inflates a layout
 * holding a ViewPager and a CirclePageIndicator, hands the fixed keys "1", "2", "3" to an
 * ExploreFragmentAdapter, and binds the indicator to the pager once the adapter is set. The nested
 * activity sets a custom action bar title and adds the fragment into its content area under a tag.
 * Its static helpers launch that activity from a context or from a fragment's activity.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;
import com.elbevio.globe.muztah.util.CirclePageIndicator;

import org.holoeverywhere.app.Fragment;

public class ExploreFragment extends SherlockFragment implements
		View.OnClickListener {

	private CirclePageIndicator circleIndicator;
	private ExploreFragmentAdapter mAdapter;

	private ViewPager mPager;
	
	/**
	 * Each key picks which screen the adapter shows on that page, and the array length is the page
	 * count, so three keys give three pages.
	 */
	private String [] array = {"1","2","3"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_screen_slide_page,
				container, false);
		mPager =  (ViewPager) view.findViewById(R.id.pager);
		circleIndicator = (CirclePageIndicator) view.findViewById(R.id.indic);

		mAdapter = new ExploreFragmentAdapter(array,getActivity());

		mPager.setAdapter(mAdapter);
		// Bound after setAdapter, so the indicator is attached to a pager that already has its
		// pages.
		circleIndicator.setViewPager(mPager);

		return view;
	}

	@Override
	public void onClick(View arg0) {

	}

	public static class ExploreActivity extends SherlockFragmentActivity {
		String TAG = "explore";

		@Override
		@SuppressLint("InlinedApi")
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.actionbar_custom);
			
			actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
			actionbar.setText("Explore Yo!");

			// The manager restores fragments when the activity is recreated, so adding only when
			// the tag is absent avoids stacking a second copy on top.
			if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(android.R.id.content, new ExploreFragment(), TAG)
						.commit();
			}
		}

		public static void startActivity(Context context) {
			Intent intent = new Intent(context, ExploreActivity.class);
			context.startActivity(intent);
		}

		public static void startActivity(Fragment fragment) {
			startActivity(fragment.getActivity());
		}
		
		private FluxTextView actionbar;
		
		public void onClickBack(View v) {
			onBackPressed();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
