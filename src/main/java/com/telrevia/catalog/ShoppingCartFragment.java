/*
 * Shows the shopping cart kept in the local database as a list, with buttons in the list header
 * and footer and the running total in the footer. When the user is logged in, cart changes are
 * sent to the server through doAddToCart, and the reply comes back on handler. On an ok reply,
 * handler either reloads the list from the database through setupData or, if a checkout click set
 * isCheckout, opens the shipping and payment screen. A logged-out checkout instead passes the cart
 * to the database and opens the login screen. The isLogin, isCheckout and from fields carry state
 * between the lifecycle callbacks, the click handler and the server reply.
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
import android.widget.ListView;
import android.widget.TextView;

import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.catalog.support.async.fragment.ShoppingCartProductAdapter;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.Util;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.MyAblileneDB;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

/**
 * Shopping cart fragment
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener,
		ShoppingCartProductAdapter.OnDeleteItemListener {
	/**
	 * Passed to LoginFragment.newInstance so the login screen is told it was opened from the cart.
	 */
	public static final String TAG = "ShoppingCartFragment";
	/**
	 * Argument key that newInstance writes and onCreate reads back into from.
	 */
	public static final String FROM = "FROM";

	ListView			lv;
	ShoppingCartProductAdapter adapter;
	Button				btnContinueShopping;
	Button				btnCheckoutTop;
	Button				btnClearCart;
	Button				btnUpdate;
	Button				btnCheckoutBottom;
	TextView			total;
	boolean				isCheckout;		// tell have user click "checkout" button or not
	boolean				isLogin;		// tell have users log in or not
	/**
	 * Cart rows loaded from the database; the adapter is built from this list and doAddToCart
	 * sends it to the server.
	 */
	ArrayList<ProductNodeShoppingCart>	data;

	/**
	 * Created in setupData or onActivityCreated; onClick and onDeleteItemClick use it without a
	 * null check, so one of those must have run first.
	 */
	MyAblileneDB		db;
	/** where the user came to this fragment from; "product" when opened from a product */
	String				from	= "";

	/**
	 * Create new instance of this fragment give needed parameter
	 * 
	 * @param fromwhere
	 *            tell where user go to this fragment (from "ProductFragment"?)
	 * @return new {@link ShoppingCartFragment} instance
	 */
	public static ShoppingCartFragment newInstance(String fromwhere) {
		ShoppingCartFragment fragment = new ShoppingCartFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FROM, fromwhere);
		fragment.setArguments(bundle);
		return fragment;
	}

	public ShoppingCartFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built with the no-argument constructor has no arguments, and getString gives
		// null for a missing key; both cases end as "", so the equalsIgnoreCase call in
		// onActivityCreated always has a value to work on.
		if (getArguments() != null) {
			from = getArguments().getString(FROM);
		}
		if (from == null) {
			from = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Enables onCreateOptionsMenu, which strips the activity's login, profile, cart and search
		// items while the cart is showing.
		super.setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_shopping_card, null, false);
		lv = (ListView) v.findViewById(R.id.lv);
		View header = inflater.inflate(R.layout.header_shopping_cart_lv, null);
		View footer = inflater.inflate(R.layout.footer_shopping_cart_lv, null);

		btnContinueShopping = (Button) header.findViewById(R.id.btn_continue_shopping);
		btnCheckoutTop = (Button) header.findViewById(R.id.btn_checkout_top);

		btnClearCart = (Button) footer.findViewById(R.id.btn_clear_cart);
		btnUpdate = (Button) footer.findViewById(R.id.btn_update);
		btnCheckoutBottom = (Button) footer.findViewById(R.id.btn_checkout_bottom);
		total = (TextView) footer.findViewById(R.id.total);

		btnContinueShopping.setOnClickListener(this);
		btnCheckoutTop.setOnClickListener(this);

		btnClearCart.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		btnCheckoutBottom.setOnClickListener(this);

		// Header and footer are attached here, before setupData sets the adapter in
		// onActivityCreated, so the buttons and total scroll with the rows.
		lv.addHeaderView(header);
		lv.addFooterView(footer);
		return v;
	}

	/**
	 * onActivityCreated(Bundle savedInstanceState):
	 * 
	 * 1. Check user login. 2. If user login and came from a product, load shopping cart items from DB and
	 * send them to the server. 3. Otherwise get shopping cart items from DB to fill the
	 * {@link ShoppingCartProductAdapter}.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read once per activity creation; onClick and the server reply use this cached value.
		isLogin = Util.isLogin(getActivity());
		if (!isLogin) {
			setupData();
		} else {
			// Logged in and arriving from a product, the stored cart is sent to the server first,
			// and the list is filled only after an ok reply, when handler calls setupData.
			if (from.equalsIgnoreCase("product")) {
				if (db == null) {
					db = new MyAblileneDB(getActivity());
				}
				data = db.getProductShoppingCart();
				doAddToCart(data);
			} else {
				setupData();
			}
		}

	}
	
	/**
	 * Event record
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view to the analytics tracker each time the fragment starts.
		HomeActivity.getGaTracker().send(MapBuilder
			    .createAppView()
			    .set("&cd", "Shopping Cart")
			    .build());
	 }


	/**
	 * Reloads the cart from the database, builds the adapter on the first call and reuses it after
	 * that, then recomputes the footer total; it runs on first display and after each ok reply
	 * that is not a checkout.
	 */
	private void setupData() {
		if (db == null) {
			db = new MyAblileneDB(getActivity());
		}
		data = db.getProductShoppingCart();
		if (adapter == null) {
			adapter = new ShoppingCartProductAdapter(getActivity(), data);
			adapter.setOnItemDeleteListener(this);
			lv.setAdapter(adapter);
		} else {
			adapter.setListItems(data);
		}
		
		if (lv.getAdapter() == null) {
			lv.setAdapter(adapter);
		} 
		adapter.notifyDataSetChanged();
		total.setText(Util.formatCurrency(adapter.calcTotalAmount()));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The cart screen hides its own menu entry along with login, profile details and search.
		menu.removeItem(R.id.menu_login);
		menu.removeItem(R.id.menu_profile_details);
		menu.removeItem(R.id.menu_shopping_cart);
		menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but only the continue-shopping case commits it.
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_continue_shopping:
			fm.popBackStack();
			ft.commit();
			break;
		case R.id.btn_checkout_top:
		case R.id.btn_checkout_bottom:
			adapter.notifyDataSetChanged();
			total.setText(Util.formatCurrency(adapter.calcTotalAmount()));
			// An empty cart only shows a warning toast; nothing is saved, sent or opened.
			if (data == null || data.isEmpty()) {
				ToastUtil.showMessage("Warning", getString(R.string.your_shopping_cart_is_empty), getActivity());
				return;
			}
			if (!isLogin) {
				// Logged out: the cart is handed to the database first, and only then is the login
				// screen opened.
				db.deleteThenAddShoppingProduct(data);
				goToFragment("LoginFragment");
				return;
			}
			// we only concern "checkout" button clicked when user already log in
			isCheckout = true;
			// isCheckout is already true when this request's reply arrives, so handler navigates
			// instead of reloading.
			doAddToCart(data);
			break;
		case R.id.btn_update:
			adapter.notifyDataSetChanged();
			total.setText(Util.formatCurrency(adapter.calcTotalAmount()));
			// Logged out, Update only redraws the rows and the total, and nothing is sent.
			if (isLogin) {
				doAddToCart(data);
			}

			break;
		case R.id.btn_clear_cart:
			// Clearing empties both the database and the in-memory list; when logged in, the now
			// empty list is sent to the server.
			db.removeAllShoppingCartItems();
			data.clear();
			adapter.notifyDataSetChanged();
			total.setText(Util.formatCurrency(adapter.calcTotalAmount()));
			if (isLogin) {
				doAddToCart(data);
			}
			break;
		}

	}

	/**
	 * MESS_ID_ADD_TO_CART is the case the handler matches, so the reply routes back there. The result
	 * arrives on handler.
	 */
	private void doAddToCart(ArrayList<ProductNodeShoppingCart> items) {
		// Builds a request tagged MESS_ID_ADD_TO_CART with the full item list and hands it to a
		// ServerDataController together with handler.
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(DefMessage.MESS_ID_ADD_TO_CART);
		// The request starts at ERROR_CODE_FAIL; handler treats a reply as a success only when the
		// code is ERROR_CODE_OK, so a reply still at this code takes the "Connection fail" branch.
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		reqMessage.setData(items);

		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		// Shows a "Please wait" progress indicator while the request runs.
		task.setProgressBar("", "Please wait");
		task.execute();
	}

	/**
	 * Receives the ServerDataController reply; msg.obj is cast to WebserviceMess, and only
	 * MESS_ID_ADD_TO_CART replies are handled.
	 */
	Handler	handler	= new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WebserviceMess mess = (WebserviceMess) msg.obj;
					switch (mess.getMessId()) {
					case DefMessage.MESS_ID_ADD_TO_CART:
						// The reply can arrive after the fragment has left its activity; setupData
						// and goToFragment both need the activity, so the reply is dropped.
						if (getActivity() == null) {
							return;
						}
						if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
							ResponseEntry resEntry = (ResponseEntry) mess.getData();
							if (resEntry.getStatus().equalsIgnoreCase("ok")) {
								// Clearing from means that if onActivityCreated runs again, the
								// cart is loaded from the database instead of being sent again.
								from = "";
								if (!isCheckout) {
									setupData();
								} else {
									goToFragment("ShippingAndPaymentFragment");
									isCheckout = false;
								}
							} else {
								// Every failure path resets isCheckout, so a later Update or Clear
								// reply reloads the list instead of opening checkout.
								isCheckout = false;
								// A rejected reply with an empty message shows no toast.
								if (!resEntry.getMessage().equals("")) {
									ToastUtil.showMessage(resEntry.getMessage(), getActivity());
								}
							}
						} else {
							isCheckout = false;
							ToastUtil.showMessage("Connection fail", getActivity());
						}
						break;
					}
				}
			};

	@Override
	public void onDeleteItemClick(int position) {
		// The item id is read before removeItemAtPosition runs, while position still points at
		// that item; the footer total is then recomputed from the adapter.
		db.removeShoppingItemById(data.get(position).getId());
		adapter.removeItemAtPosition(position);
		total.setText(Util.formatCurrency(adapter.calcTotalAmount()));
	}

	/**
	 * Opens the screen named by fragmentTag in R.id.container on the back stack, using its title
	 * as both tag and breadcrumb; BaseFragmentActivity reads these breadcrumb titles back when it
	 * decides what to pop.
	 */
	private void goToFragment(String fragmentTag) {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = null;
		String title = "";
		if (fragmentTag.equals("ShippingAndPaymentFragment")) {
			fragment = new ShippingAndPaymentFragment();
			title = getString(R.string.shipping_and_payment);
		} else if (fragmentTag.equals("LoginFragment")) {
			fragment = LoginFragment.newInstance(ShoppingCartFragment.TAG);
			title = getString(R.string.login);
		}
		ft.replace(R.id.container, fragment, title);
		ft.addToBackStack(null);
		ft.setBreadCrumbTitle(Html.fromHtml(title));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// A checkout reply can come after the state is saved, when commit() would throw.
		ft.commitAllowingStateLoss();
	}

}
