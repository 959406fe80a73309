/*
 * Lists the saved login accounts in the login screen's account dropdown and lets the user pick or
 * delete one. Rows are loaded from LoginAccount.getLoginAccountsList in the constructor and
 * reloaded after a delete. Tapping a row fills LoginActivity's user and password fields and stores
 * the choice in AppConfig; tapping the delete button asks for confirmation through MyDialog, then
 * removes the account from storage, clears matching fields and saved credentials, and tells
 * LoginActivity's mAccountAdapter to refresh. Every action reaches the screen through the static
 * LoginActivity.getInstance().
 */
package com.zalvilix.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.LoginActivity;
import com.zalvilix.doctor.data.db.LoginAccount;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号更多
 */
public class LoginAccountMoreAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LoginAccount> mLoginAccounts;
	private Activity mActivity;

	public LoginAccountMoreAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
		mLoginAccounts = LoginAccount.getLoginAccountsList();
		// A null list becomes empty so getCount and getItem need no null checks.
		if (mLoginAccounts == null) mLoginAccounts = new ArrayList<LoginAccount>();
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mLoginAccounts.size();
	}

	@Override
	public LoginAccount getItem(int position) {
		return mLoginAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.login_account_more, null);
			holder = new Holder();

			holder.layout = (RelativeLayout) convertView.findViewById(R.id.login_name_more_layout);
			holder.view = (TextView) convertView.findViewById(R.id.login_name_more_tv);
			holder.button = (ImageButton) convertView.findViewById(R.id.login_name_more_delete_imgbtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final LoginAccount loginAccount = mLoginAccounts.get(position);
		holder.view.setText(loginAccount.name);
		// Row and button get the same listener class; onClick chooses the action from the clicked
		// view's id. The position is captured at bind time, so it matches the list only until the
		// list changes and rows are rebound.
		holder.layout.setOnClickListener(new MyOnClickListener(position));
		holder.button.setOnClickListener(new MyOnClickListener(position));

		return convertView;
	}

	class Holder {
		RelativeLayout layout;
		TextView view;
		ImageButton button;
	}

	class MyOnClickListener implements View.OnClickListener {

		private int mPosition;

		public MyOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_name_more_layout:
				setLoginName();
				break;

			case R.id.login_name_more_delete_imgbtn:
				deleteLoginName();
				break;
			}
		}

		private void setLoginName() {
			if (LoginActivity.getInstance() != null) {
				LoginActivity.getInstance().dismissPopWindow();
			}

			LoginAccount loginAccount = mLoginAccounts.get(mPosition);

			LoginActivity.getInstance().mUserEditText.setText(loginAccount.name);

			String accountPwd = "";
			// The stored password is decrypted only when present; an empty one leaves the password
			// field empty.
			if (!StringUtilBase.stringIsEmpty(loginAccount.password)) {
				accountPwd = StringEncode.decrypt(loginAccount.password);
			}
			LoginActivity.getInstance().mPwdEditText.setText(accountPwd);
			AppConfig.setConfig("appLoginName", loginAccount.name);
			// When the remember-password setting is on, which is the default when unset, the
			// password is encrypted again and saved with the name as the last login.
			if (AppConfig.getConfigBoolean("appLoginCheckBox", true)) {
				String pwdEncode = StringEncode.encrypt(accountPwd);
				AppConfig.setConfig("appLoginPassword", pwdEncode);
			}
		}

		private void deleteLoginName() {
			if (LoginActivity.getInstance() != null) {
				LoginActivity.getInstance().dismissPopWindow();
			}
			// The negative button does nothing beyond closing the dialog; only the positive button
			// goes on to confirmDeleteLoginName.
			MyDialog dialog = new MyDialog(mActivity).setTitle(R.string.login_account_delete_title).
					setMessage(R.string.login_account_delete_msg).setIcon(R.drawable.dialog_title_icon).
					setNegativeButton(R.string.cancel, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).setPositiveButton(R.string.login_account_delete_confirm, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmDeleteLoginName();
						}
					});
			dialog.create(null).show();
		}

		private void confirmDeleteLoginName() {
			// The user text is read before the delete so the fields are cleared only when they
			// show the deleted account.
			String accountsText = LoginActivity.getInstance().mUserEditText.getText().toString();
			LoginAccount loginAccount;
			loginAccount = mLoginAccounts.get(mPosition);
			// The entry is removed from storage by id first; mLoginAccounts is then replaced by a
			// freshly loaded list rather than edited in place.
			LoginAccount.deleteAccount(loginAccount.id);
			deleteAccountDatas(mActivity, loginAccount.uid);
			if (loginAccount.name.equals(accountsText)) {
				LoginActivity.getInstance().mUserEditText.setText("");
				LoginActivity.getInstance().mPwdEditText.setText("");
			}
			mLoginAccounts = LoginAccount.getLoginAccountsList();
			if (mLoginAccounts != null) {
				// With no accounts left, whether the reload gives an empty list or null, the
				// dropdown button is hidden; null is replaced by an empty list so getCount keeps
				// working.
				if (mLoginAccounts.isEmpty()) {
					LoginActivity.getInstance().mNameMoreImgBtn.setVisibility(View.GONE);
				}
			} else {
				mLoginAccounts = new ArrayList<LoginAccount>();
				LoginActivity.getInstance().mNameMoreImgBtn.setVisibility(View.GONE);
			}
			String lastName = AppConfig.getConfigString("appLoginName", "");
			// The saved name and password are cleared only when the saved name equals the deleted
			// account's name.
			if (lastName.equals(loginAccount.name)) {
				AppConfig.setConfig("appLoginName", "");
				AppConfig.setConfig("appLoginPassword", "");
			}
			// Notifies LoginActivity's mAccountAdapter after the reload so the dropdown redraws.
			LoginActivity.getInstance().mAccountAdapter.notifyDataSetChanged();
		}
	}

	private void deleteAccountDatas(Context context, String doctorId) {
	}

}
