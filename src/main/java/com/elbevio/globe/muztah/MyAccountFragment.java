/*
 * Shows the account screen: the signed-in username, a cached balance read from the default shared
 * preferences under "balance", and rows that request a balance refresh or open the username and
 * password change screens. onCreateView only looks up the views. onViewCreated then fills them and
 * makes this fragment the click listener, so it relies on the fields that onCreateView set. Taps
 * on the three rows are routed through onClick by view id.
 */
package com.elbevio.globe.muztah;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxCheckedTextView;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import org.holoeverywhere.widget.Toast;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener{
	private FluxTextView username;
	private RelativeLayout getBalance;
	private RelativeLayout updatePassword;
	private RelativeLayout updateUsername;
	private FluxCheckedTextView autoSignin;
	private FluxTextView usernameText;
	private FluxTextView getBalanceText;
	private FluxTextView updateUsernameText;
	private FluxTextView updatePasswordtext;
    private TextView balance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without being attached, because the fragment manager adds the
		// returned view to the container itself.
		View view = inflater.inflate(R.layout.my_account_fragment, container, false);
		username 			= (FluxTextView)view.findViewById(R.id.my_account_username_new);
		getBalance 			= (RelativeLayout)view.findViewById(R.id.my_account_get_balance_new);
		balance				= (TextView) view.findViewById(R.id.my_account_balance_digit);
		updatePassword 		= (RelativeLayout)view.findViewById(R.id.my_account_update_password_new);
		updateUsername 		= (RelativeLayout)view.findViewById(R.id.my_acctount_update_username);
		autoSignin 			= (FluxCheckedTextView)view.findViewById(R.id.my_account_auto_signin_text);
		
		usernameText 		= (FluxTextView) view.findViewById(R.id.my_account_username_text);
		getBalanceText	 	= (FluxTextView) view.findViewById(R.id.my_account_balance_text);
		updateUsernameText	= (FluxTextView) view.findViewById(R.id.my_account_update_username_text);
		updatePasswordtext 	= (FluxTextView) view.findViewById(R.id.my_account_update_password_text);		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		username.setText(App.getUsername());
		getBalance.setOnClickListener(this);
        // An empty string is shown when no balance has been stored yet; onClick sends a balance
        // request but never writes this text.
        balance.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("balance",""));
    
		updateUsername.setOnClickListener(this);
		updatePassword.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the three rows registered in onViewCreated send clicks here; any other id falls
		// through to the empty default.
		switch(v.getId()){

			case R.id.my_account_get_balance_new:
                // Without a running SIP core there is nothing to send the request with.
                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                // When the manager is destroyed or has no core, the tap does nothing at all, not
                // even the toast.
                if (lc == null) break;
                Toast.makeText(getActivity(), "Refreshing balance...", Toast.LENGTH_LONG).show();
                // Balance is requested by sending a chat message to the balance service
                lc.createChatRoom("sip:222@webcall.example").sendMessage("BAL");

			break;
			case R.id.my_acctount_update_username:
				// The username screen is started through a static helper on the activity nested in
				// ChangeUsernameFragment, while the password screen goes through IntentUtil.
				ChangeUsernameFragment.ChangeUsernameActivity.startActivity(getActivity());
			break;
			case R.id.my_account_update_password_new:
				IntentUtil.startActivity(getActivity(), ChangePasswordActivity.class);
			break;
			default:
		}
		
	}
	
	public void onClickChangePwd(View v){
		
	}

}
