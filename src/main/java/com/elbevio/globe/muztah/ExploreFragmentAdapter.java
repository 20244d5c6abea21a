/*
 * Supplies pager pages from one shared layout, making exactly one of its three screens visible per
 * page according to that page's key. instantiateItem inflates the page, adds it to the pager and
 * returns the view itself. isViewFromObject compares that view by identity, and destroyItem
 * removes it.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.globetel.yo.R;

public class ExploreFragmentAdapter extends PagerAdapter {

	private String[] array;

	private Context context;
	
	public ExploreFragmentAdapter(String [] array,Context context) {
		this.array = array;
		this.context = context;
	}

	@Override
	public int getCount() {

		return array.length;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent; it is attached to the pager at index 0 below.
		View layout = inflater.inflate(R.layout.custom_pager, null);

		RelativeLayout rel_first_screen = (RelativeLayout) layout
				.findViewById(R.id.rel_first_screen);

		RelativeLayout rel_second_screen = (RelativeLayout) layout
				.findViewById(R.id.rel_second_screen);

		RelativeLayout rel_third_screen = (RelativeLayout) layout
				.findViewById(R.id.rel_third_screen);

		
		// Example: keys {"1","2","3"} at position 1 give "2", so only the second screen shows; any
		// other key changes no visibility and leaves the layout as inflated.
		String screen = array[position];

		if (screen.equalsIgnoreCase("1")) {
			rel_first_screen.setVisibility(View.VISIBLE);
			rel_second_screen.setVisibility(View.GONE);
			rel_third_screen.setVisibility(View.GONE);
		} else if (screen.equalsIgnoreCase("2")) {
			rel_first_screen.setVisibility(View.GONE);
			rel_second_screen.setVisibility(View.VISIBLE);
			rel_third_screen.setVisibility(View.GONE);
		} else if (screen.equalsIgnoreCase("3")) {
			rel_first_screen.setVisibility(View.GONE);
			rel_second_screen.setVisibility(View.GONE);
			rel_third_screen.setVisibility(View.VISIBLE);
		}

		((ViewPager) collection).addView(layout, 0);
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
