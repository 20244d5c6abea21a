/*
 * Welcome screen that greets the user by name and offers two choices: open the explore screen
 * while staying here, or skip straight to MainNavigationActivityNew and close the welcome screen.
 * WelcomePageActivity hosts the fragment full screen with its action bar hidden.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxButton;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import org.holoeverywhere.app.Fragment;

/*
 * Welcome Page
 */
public class WelcomePageFragment extends BaseFragment implements View.OnClickListener{
	FluxButton exploreYoBtn, skipBtn;
	FluxTextView hiUsername;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.welcome_page_fragment, container, false);
		exploreYoBtn = (FluxButton) view.findViewById(R.id.Welcome_Explore_yo);
		exploreYoBtn.setOnClickListener(this);
		skipBtn = (FluxButton) view.findViewById(R.id.Welcome_Skip);
		skipBtn.setOnClickListener(this);
		hiUsername = (FluxTextView) view.findViewById(R.id.welcome_page_hi_username);
		// The name is read once, when the view is built, and is not refreshed on resume.
		hiUsername.setText("Hi " + App.getUsername() + ",");
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.Welcome_Explore_yo:
			// The welcome activity is not finished here, so going back returns to it.
			IntentUtil.startActivity(getActivity(), ExploreFragment.ExploreActivity.class);
			break;
		case R.id.Welcome_Skip:
			getActivity().startActivity(new Intent (getActivity(), MainNavigationActivityNew.class));
			// Finishing after starting removes the welcome screen from the back stack.
			getActivity().finish();
			break;
		}
	}

	public static class WelcomePageActivity extends BaseActivity {
		String TAG = "welcomepage";
		private SharedPreferences mPref;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			getSupportActionBar().hide();
		    // After recreation the fragment manager restores the tagged fragment, so adding it
		    // only when absent avoids stacking a duplicate on top.
		    if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
		    	getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WelcomePageFragment(), TAG).commit();
		    }
		}

		public static void startActivity(Context context) {
			Intent intent = new Intent(context, WelcomePageActivity.class);	
			context.startActivity(intent);
		}
		
		/**
		 * Overload that uses the fragment's host activity as the context.
		 */
		public static void startActivity(Fragment fragment) {
			startActivity(fragment.getActivity());
		}
		
	}

	
}
