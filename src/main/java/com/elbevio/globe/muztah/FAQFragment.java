package com.elbevio.globe.muztah;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.globetel.yo.R;

/**
 * Shows the frequently asked questions; {@link FAQActivity} holds it under the tag "faq".
 */
public class FAQFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.faq_fragment, container, false);
	}
}
