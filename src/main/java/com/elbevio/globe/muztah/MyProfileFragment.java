/*
 * Shows the username from App and a number taken from the default shared preferences under the key
 * named by pref_username_key. The views are found in onCreateView and filled in onViewCreated.
 */
package com.elbevio.globe.muztah;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;

public class MyProfileFragment extends BaseFragment{

	private FluxTextView username;
	private FluxTextView number;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_profile_fragment, container, false);
		username 			= (FluxTextView)view.findViewById(R.id.my_profile_username_text);
		number 				= (FluxTextView)view.findViewById(R.id.my_profile_number_text);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		username.setText(App.getUsername());
		String numberString = getPrefString(getString(R.string.pref_username_key));
		// Only the last ten digits are shown as the number
		numberString = numberString.substring(numberString.length() - 10);
		number.setText(numberString);
        
	}
	
	private String getPrefString(String key) {
		// Reads from the application context's default preferences and returns null when the key
		// is absent.
		return PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(key, null);
	}
}
