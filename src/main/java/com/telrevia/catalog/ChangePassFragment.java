/*
 * Lets the user stored in MyAblileneDB change their password. onCreateView wires the fields, and
 * onActivityCreated reads the stored user. A submit tap validates the fields and sends a
 * change-password message through ServerDataController. The reply reaches the handler, which shows
 * a toast for success, for the server's message, or for a connection failure.
 */
package com.telrevia.catalog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.ChangePassEntry;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.UserInfo;

public class ChangePassFragment extends Fragment implements OnClickListener{
	public static final String TAG = "ForgetPassFragment";
	EditText old_pass,new_pass,confirm_new_pass;
	Button submit;
	MyAblileneDB db;
	UserInfo userInfo;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		super.setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_forget_pass,null,false);
		old_pass = (EditText) v.findViewById(R.id.edt_old_pass);
		new_pass = (EditText) v.findViewById(R.id.edt_new_pass);
		confirm_new_pass = (EditText) v.findViewById(R.id.edt_new_pass_confirm);
		submit = (Button) v.findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The database helper is created once per fragment instance and reused if the activity is
		// created again.
		if(db==null){
			db = new MyAblileneDB(getActivity());
		}
		// Re-read on each activity creation; when it is null, submit taps are ignored.
		userInfo = db.getUserInfos();
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// All existing menu items are dropped and replaced with About, Favorites and Terms And
		// Conditions, each using its BaseFragmentActivity id as group, id and order.
		menu.clear();
		menu.add(BaseFragmentActivity.MENU_ABOUT_ID, BaseFragmentActivity.MENU_ABOUT_ID, BaseFragmentActivity.MENU_ABOUT_ID, "About")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(BaseFragmentActivity.MENU_FAVORITES_ID, BaseFragmentActivity.MENU_FAVORITES_ID, BaseFragmentActivity.MENU_FAVORITES_ID, "Favorites")
				.setIcon(R.drawable.ic_action_favorite).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(BaseFragmentActivity.MENU_TOS_ID, BaseFragmentActivity.MENU_TOS_ID, BaseFragmentActivity.MENU_TOS_ID, "Terms And Conditions")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// With no stored user, or invalid input, the tap sends nothing.
			if(userInfo!=null){
				if(checkValid()){
					doChangePass();
				}
				
			}
			break;

		default:
			break;
		}
		
	}
	
	
	private void doChangePass() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(DefMessage.MESS_ID_CHANGE_PASS);
		ChangePassEntry changePassEntry = new ChangePassEntry();
		changePassEntry.setNewPassword(new_pass.getText().toString());
		changePassEntry.setUsername(userInfo.getUserName());
		changePassEntry.setOldPassword(old_pass.getText().toString());
		reqMessage.setData(changePassEntry);
		// The request starts marked as failed; the handler treats a reply as successful only when
		// its error code is ERROR_CODE_OK.
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);

		ServerDataController task = new ServerDataController(getActivity(),
				handler, reqMessage);
		// Shows a progress dialog with an empty title and the message "Please wait" while the
		// request runs.
		task.setProgressBar("", "Please wait");
		task.execute();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// msg.obj must be a WebserviceMess; replies with any other message id fall through the
			// switch unhandled.
			WebserviceMess mess = (WebserviceMess) msg.obj;
			switch (mess.getMessId()) {

			// change password request
			case DefMessage.MESS_ID_CHANGE_PASS:
				if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
					final ResponseEntry resEntry = (ResponseEntry) mess
							.getData();
					// The status is compared ignoring case, so "OK" also counts as success.
					if (resEntry.getStatus().equalsIgnoreCase("ok")) {
						ToastUtil.showToast("Success", getActivity());

					} else {
						// An empty server message shows no toast at all.
						if (!resEntry.getMessage().equals(""))
							ToastUtil.showMessage(resEntry.getMessage(),
									getActivity());

					}
				} else {
					// Error
					ToastUtil.showMessage("Connection fail", getActivity());
				}
				break;	
			}
		};
	};
	
	/**
	 * The checks run in order and stop at the first failure, so at most one reason is shown. For
	 * example, an old password "abc" with a new one of "12345" reports only the length rule.
	 * Invalid input shows a "Warning" message and blocks the request.
	 */
	private boolean checkValid() {
		boolean result = true;
		String strOldPass = old_pass.getText().toString().trim();
		// Validation runs on trimmed text, while doChangePass sends the fields untrimmed.
		String strNewPass = new_pass.getText().toString().trim();
		String strConfirmPass = confirm_new_pass.getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (strOldPass.equals("")) {
			sb.append(getString(R.string.validate_empty, "Password") + "\n");
			result = false;
		} else if (strNewPass.length()<6) {
			sb.append(getString(R.string.password_lenght) + "\n");
			result = false;
		}else if (!strNewPass.equals(strConfirmPass)) {
			sb.append(getString(R.string.password_is_not_match) + "\n");
			result = false;
		}
		
		if (!result) {
			ToastUtil.showMessage("Warning", sb.toString(),
					getActivity());
		}
		
		return result;
	}

}
