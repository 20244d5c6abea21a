/*
 * Shows the having-problem screen, whose continue button swaps it for the reset password screen.
 * The button is found in onCreateView, then onViewCreated attaches the click listener and captures
 * the fragment manager, so the manager is set by the time a click arrives. On click, both
 * fragments are looked up by their tags "havingProblem" and "resetPassword" and swapped in one
 * faded transaction on the back stack, so Back brings this screen back. The nested activity hosts
 * the pair on its own.
 */
package com.elbevio.globe.muztah;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxButton;

public class HavingProblemFragment extends BaseFragment implements
		View.OnClickListener {

	public HavingProblemFragment havingProblem;
	public FluxButton continueButton; 
	private FragmentManager manager;
	private ResetPasswordFragment resetPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the instance and its fields survive while its
		// view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.having_problem, null);
		continueButton = (FluxButton) view.findViewById(R.id.having_problem_continue);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		continueButton.setOnClickListener(this);
		manager = getFragmentManager();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.having_problem_continue: {
			// Looked up at click time rather than cached, so the instances currently held under
			// these tags are the ones swapped; both tags must exist in this manager.
			resetPassword = (ResetPasswordFragment) manager.findFragmentByTag("resetPassword");
			havingProblem = (HavingProblemFragment) manager.findFragmentByTag("havingProblem");
			manager.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(havingProblem)
					.show(resetPassword).addToBackStack("showingResetPassword")
					.commit();
			
			break;
		}
		}
	}
	
	/**
	 * Standalone host that adds the fragment under its tag only if none exists yet, with the
	 * hidden reset password fragment that its continue button shows.
	 */
	public static class HavingProblemActivity extends BaseActivity {

		/**
		 * The same tag that onClick looks up to find this fragment.
		 */
		private static final String TAG = "havingProblem";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new LinearLayout(this), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
				ResetPasswordFragment resetPassword = new ResetPasswordFragment();
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new HavingProblemFragment(), TAG)
						.add(android.R.id.content, resetPassword, "resetPassword").hide(resetPassword)
						.commit();
			}
		}
	}

}
