package com.elbevio.globe.muztah;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.globetel.yo.R;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * "Recent" tab: the call log, newest first. The rows handle their own taps (call, message and
 * the row dialog with delete).
 */
public class CallLogsFragment extends BaseFragment {

	@Inject
	private Context context;

	@InjectView(R.id.call_logs_fragment_list)
	private ListView list;

	@InjectView(R.id.call_logs_fragment_empty)
	private View empty;

	private CallLogsFragmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.call_logs_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The cursor is loaded in onResume, which always follows.
		adapter = new CallLogsFragmentAdapter(context, null);

		list.setAdapter(adapter);
		// The empty view shows while the cursor is null or has no rows.
		list.setEmptyView(empty);
	}

	/**
	 * Reloads the call log so calls made while away show up.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Storage is fetched anew on each resume, so a number that signed in since gets its own
		// call log.
		adapter.swapCursor(App.getChatStorage().getCallLogs());
	}
}
