/*
 * Shows a username and password form and, once neither field is blank, sends a login request
 * through ServerDataController; the reply comes back to this fragment's handler. A successful
 * login saves the returned user in the local database and then starts a second request. That
 * request uploads the locally stored cart items when the fragment was opened with from equal to
 * "ShoppingCartFragment", and fetches the cart otherwise. A successful second reply swaps in the
 * shipping-and-payment screen or the cart screen. The recover-password and register links replace
 * this screen directly, and onResume replays any reply held in pendingReply.
 */
package com.telrevia.catalog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.LoginEntry;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.UserInfo;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class LoginFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "LoginFragment";
	public static final String FROM = "FROM";

	Button btnLogin;
	EditText username, password;
	TextView recoverPassword, register;
	/**
	 * Never null after onCreate, because handleMessage calls equalsIgnoreCase on it to choose the
	 * request that follows login.
	 */
	String from = "";
	ServerDataController task;
	/**
	 * Created lazily by onActivityCreated or doAddToCart, whichever runs first; either needs an
	 * attached activity as its context.
	 */
	MyAblileneDB db;
	// A reply that came while this screen was not resumed, handled again by onResume.
	Message pendingReply;

	@Override
	public void onStart() {
		super.onStart();
		// Set screen name.
		HomeActivity.getGaTracker().send(MapBuilder.createAppView().set("&cd", "Login").build());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent back through the handler rather than handled inline, and cleared at once so a later
		// resume does not deliver the same reply twice.
		if (pendingReply != null) {
			handler.sendMessage(pendingReply);
			pendingReply = null;
		}
	}

	/**
	 * The caller's name goes into the arguments bundle, so it is still there when the framework
	 * recreates the fragment.
	 */
	public static LoginFragment newInstance(String from) {
		LoginFragment f = new LoginFragment();
		Bundle b = new Bundle();
		b.putString(FROM, from);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			from = getArguments().getString(FROM);
		}
		// getString gives null when the key is absent, and the handler compares this value, so
		// null is turned into an empty string.
		if (from == null) {
			from = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment and can strip the
		// activity's menu items.
		super.setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_login, null, false);
		username = (EditText) v.findViewById(R.id.edt_username);
		password = (EditText) v.findViewById(R.id.edt_password);
		btnLogin = (Button) v.findViewById(R.id.btn_login);
		recoverPassword = (TextView) v.findViewById(R.id.txt_recover_pass);
		register = (TextView) v.findViewById(R.id.txt_register);
		btnLogin.setOnClickListener(this);
		recoverPassword.setOnClickListener(this);
		register.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (db == null)
			db = new MyAblileneDB(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While this screen shows, the account, cart, profile, logout and search actions are taken
		// out of the shared activity menu before the superclass sees it.
		menu.removeItem(R.id.menu_login);
		menu.removeItem(R.id.menu_shopping_cart);
		menu.removeItem(R.id.menu_profile_details);
		menu.removeItem(R.id.menu_logout);
		menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_login:
			if (checkValid()) {
				doLogin();
			}
			break;
		case R.id.txt_recover_pass:
			// Pops the top back stack entry before recording a new one, so when that entry brought
			// in this form, Back from the next screen skips the login form.
			fm.popBackStack();
			ChangePassFragment fragment = new ChangePassFragment();
			ft.replace(R.id.container, fragment);
			ft.addToBackStack(null);
			ft.setBreadCrumbTitle(getString(R.string.recover_password));
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
			break;
		case R.id.txt_register:
			fm.popBackStack();
			RegisterFragment fragmentRegister = new RegisterFragment();
			ft.replace(R.id.container, fragmentRegister);
			ft.addToBackStack(null);
			ft.setBreadCrumbTitle(getString(R.string.profile_details));
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the looper of the constructing thread, so replies are handled there. Replies
	 * are routed by the message id that doLogin, doAddToCart and doGetShoppingCart each set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			// The transactions below throw once the state is saved, and a detached fragment has no
			// activity, so a reply that comes while this screen is not resumed waits for onResume. A
			// detached fragment never resumes, so its reply is dropped.
			if (!isResumed()) {
				// Copied because the framework recycles the original message after handleMessage
				// returns.
				pendingReply = Message.obtain(msg);
				return;
			}
			FragmentManager fm = LoginFragment.this.getActivity()
					.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			switch (mess.getMessId()) {
			case DefMessage.MESS_ID_LOGIN:
				// Each request is sent with ERROR_CODE_FAIL preset, so a reply that still carries
				// that code ends up under "Connection fail".
				if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
					ResponseEntry resEntry = (ResponseEntry) mess.getData();
					// The status is matched case-insensitively; for any other status the server's
					// message is shown, unless it is empty.
					if (resEntry.getStatus().equalsIgnoreCase("ok")) {
						UserInfo userInfo = (UserInfo) resEntry.getData();
						if (resEntry != null) {
							// The user is stored locally before either follow-up request starts.
							db.addAndUpdateUser(userInfo);
						}

						// Opened with newInstance("ShoppingCartFragment"), the fragment uploads
						// the cart; opened with "" or any other value, it fetches the cart.
						if (from.equalsIgnoreCase("ShoppingCartFragment")) {
							doAddToCart();
						} else {
							doGetShoppingCart();
						}
					} else {
						if (!resEntry.getMessage().equals("")) {
							ToastUtil.showMessage(resEntry.getMessage(),
									getActivity());
						}
					}
				} else {
					ToastUtil.showMessage("Connection fail", getActivity());
				}
				break;
			case DefMessage.MESS_ID_ADD_TO_CART:
				if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
					ResponseEntry resEntry = (ResponseEntry) mess.getData();
					if (resEntry.getStatus().equalsIgnoreCase("ok")) {
						// Uses the same pop-then-push order as onClick, so this screen's entry is
						// replaced rather than stacked under the next screen.
						fm.popBackStack();
						ShippingAndPaymentFragment fragment = new ShippingAndPaymentFragment();
						ft.addToBackStack(null);
						// The title passes through Html.fromHtml, so any markup in the string
						// resource is rendered and not shown as raw text.
						ft.setBreadCrumbTitle(Html
								.fromHtml(getString(R.string.shipping_and_payment)));
						ft.replace(R.id.container, fragment);
						ft.commit();
					} else {
						if (!resEntry.getMessage().equals("")) {
							ToastUtil.showMessage(resEntry.getMessage(),
									getActivity());
						}
					}
				} else {
					ToastUtil.showMessage("Connection fail", getActivity());
				}
				break;
			case DefMessage.MESS_ID_GET_SHOPPING_CART:
				if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
					ResponseEntry resEntry = (ResponseEntry) mess.getData();
					if (resEntry.getStatus().equalsIgnoreCase("ok")) {
						fm.popBackStack();
						ShoppingCartFragment fragment = new ShoppingCartFragment();
						ft.addToBackStack(null);
						ft.setBreadCrumbTitle(Html
								.fromHtml(getString(R.string.your_shopping_cart)));
						ft.replace(R.id.container, fragment);
						ft.commit();
					} else {
						if (!resEntry.getMessage().equals("")) {
							ToastUtil.showMessage(resEntry.getMessage(),
									getActivity());
						}
					}
				} else {
					ToastUtil.showMessage("Connection fail", getActivity());
				}
				break;
			default:
				break;
			}
		}
	};

	private void doLogin() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(DefMessage.MESS_ID_LOGIN);
		LoginEntry loginEntry = new LoginEntry();
		// Only the username is trimmed; the password is sent as typed, even though checkValid
		// trims it to test for blankness.
		loginEntry.setUsername(username.getText().toString().trim());
		loginEntry.setPassword(password.getText().toString());
		reqMessage.setData(loginEntry);
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		// Each call builds a new controller tied to this fragment's handler, and the reply reaches
		// handleMessage with the same message id that was set here.
		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		task.setProgressBar("", "Please wait");
		task.execute();
	}

	/**
	 * Sends every cart item held in the local database; the reply is routed under
	 * MESS_ID_ADD_TO_CART.
	 */
	private void doAddToCart() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(DefMessage.MESS_ID_ADD_TO_CART);
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		if (db == null)
			db = new MyAblileneDB(getActivity());
		ArrayList<ProductNodeShoppingCart> listItems = db
				.getProductShoppingCart();
		reqMessage.setData(listItems);
		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		task.setProgressBar("", "Please wait");
		task.execute();

	}

	private void doGetShoppingCart() {
		WebserviceMess reqMessage = new WebserviceMess();
		// Carries no data; only the message id tells the controller which request to make.
		reqMessage.setMessId(DefMessage.MESS_ID_GET_SHOPPING_CART);
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		task.setProgressBar("", "Please wait");
		task.execute();
	}

	/**
	 * Whitespace-only input counts as blank. When both fields are blank, one warning toast shows
	 * two lines, the username line first.
	 */
	private boolean checkValid() {
		boolean result = true;
		String strUserName = username.getText().toString().trim();
		String strPassWord = password.getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (strUserName.equals("")) {
			sb.append(getString(R.string.validate_empty, "UserName") + "\n");
			result = false;
		}
		if (strPassWord.equals("")) {
			sb.append(getString(R.string.validate_empty, "Password"));
			result = false;
		}
		if (!result) {
			ToastUtil.showMessage("Warning", sb.toString(), getActivity());
		}
		return result;
	}
}
