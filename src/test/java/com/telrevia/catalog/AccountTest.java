/*
 * Drives the register, profile and change-password screens through their views and checks three
 * places after each submit: the form's own state, the user record in MyAblileneDB, and the store
 * server's answer to a direct login. Tests start the app and reach RegisterFragment or
 * ChangePassFragment through menus and links. The private helpers then fill fields, tap pickers
 * and buttons, and wait for each request's progress dialog to close. Pickers are dialogs whose
 * items the helpers read and tap, so the order of the country and state lists and their checked
 * positions are part of what is checked.
 */
package com.telrevia.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.UserInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

/**
 * Register, profile details, change password.
 */
public class AccountTest extends AppTestCase {
	@Test
	public void registerFromLoginLinkStoresUserAndTurnsToEditMode() throws Exception {
		// One more country on the server than in the bundled list, so the picker shows which was read.
		Field f = StoreServer.class.getDeclaredField("db");
		// The server's data is a private static JSONObject reached by reflection. It is changed
		// before the form opens, so the form's countries request already sees the extra entry.
		f.setAccessible(true);
		((JSONObject) f.get(null)).getJSONArray("countries").put(new JSONObject("{country_code:NZ,country_name:'New Zealand',states:[]}"));
		openRegister();
		// The picker offers six countries with the added one last, at index 5, so the list came
		// from the server. Tapping index 1 picks Canada, and the state shows Alberta.
		assertEquals("New Zealand", pick(R.id.lin_country, 1)[5]);
		assertEquals("Canada", text(R.id.txt_country_value));
		assertEquals("Alberta", text(R.id.txt_state_value));
		// State picks are positions in the chosen country's list; index 3 there is Quebec.
		assertEquals("Quebec", pick(R.id.lin_state, 3)[3]);
		assertEquals("Quebec", text(R.id.txt_state_value));
		((CheckBox) view(R.id.chkbox_ship_differnt_address)).setChecked(true);
		assertEquals(View.VISIBLE, view(R.id.fra_shipping_address).getVisibility());
		// The shipping pickers are separate: index 0 is the United States, and index 4 of its
		// states is New York.
		pick(R.id.lin_country_s, 0);
		pick(R.id.lin_state_s, 4);
		assertEquals("New York", text(R.id.txt_state_value_s));
		fillValid("newuser");
		set(R.id.edt_address_s, "5 Dock St");
		set(R.id.edt_city_s, "Buffalo");
		set(R.id.edt_zip_code_s, "14201");
		submit(R.id.btn_submit);
		// The username field turning disabled is the sign that the registration reply was handled.
		waitFor("edit mode", () -> !view(R.id.edt_username).isEnabled());
		assertEquals(View.GONE, view(R.id.edt_password).getVisibility());
		assertEquals(View.GONE, view(R.id.edt_confir_password).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btn_change_pass).getVisibility());
		UserInfo u = storedUser();
		assertEquals("newuser", u.getUserName());
		// Codes and names are stored apart: country code, then state code, then the state's
		// display name.
		assertEquals("CA/QC/Quebec", u.getCountry() + "/" + u.getState() + "/" + u.getState_name());
		assertEquals("US/NY/Buffalo", u.getCountry_s() + "/" + u.getState_s() + "/" + u.getCity_s());
		// A login from outside the app shows that the server got the billing state, the shipping
		// flag as Y and the shipping state.
		JSONObject info = serverLogin("newuser", "secret1").getJSONObject("userinfo");
		assertEquals("QC Y NY", info.getString("b_state") + " " + info.getString("ship2diff") + " " + info.getString("s_state"));
	}

	/**
	 * Without the server, the register form still offers the five bundled countries in this order.
	 * Index 4 picks Australia, with New South Wales shown as its state.
	 */
	@Test
	public void registerFormFallsBackToBundledCountries() {
		launch();
		selectMenu(R.id.menu_login);
		waitForScreen(LoginFragment.class);
		// The server is stopped after the login screen is up and before the link is tapped, so
		// only the register form's request fails.
		StoreServer.stop();
		view(R.id.txt_register).performClick();
		waitForScreen(RegisterFragment.class);
		awaitRequest();
		assertArrayEquals(new String[] {"United States", "Canada", "United Kingdom", "Germany", "Australia"},
				pick(R.id.lin_country, 4));
		assertEquals("Australia", text(R.id.txt_country_value));
		assertEquals("New South Wales", text(R.id.txt_state_value));
	}

	/**
	 * The profile form fills from the stored user, shows the shipping block because its flag is
	 * set, and opens in edit mode. Submitting a changed city updates both the local record and the
	 * server.
	 */
	@Test
	public void profileDetailsShowsStoredUserAndUpdatesServer() throws Exception {
		openProfile();
		assertEquals("Maria", text(R.id.edt_first_name));
		assertEquals("United States", text(R.id.txt_country_value));
		assertEquals("Texas", text(R.id.txt_state_value));
		assertTrue(((CheckBox) view(R.id.chkbox_ship_differnt_address)).isChecked());
		assertEquals(View.VISIBLE, view(R.id.fra_shipping_address).getVisibility());
		assertEquals("Round Rock", text(R.id.edt_city_s));
		assertEquals("mgarcia", text(R.id.edt_username));
		assertFalse(view(R.id.edt_username).isEnabled());
		assertEquals(View.GONE, view(R.id.edt_password).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btn_change_pass).getVisibility());
		set(R.id.edt_city, "Dallas");
		submit(R.id.btn_submit);
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("Dallas", storedUser().getCity());
		// A profile save leaves the stored password as the one used to log in.
		assertEquals("garcia456", storedUser().getPassword());
		assertEquals("Dallas", serverLogin("mgarcia", "garcia456").getJSONObject("userinfo").getString("b_city"));
	}

	/**
	 * The billing-address links on both checkout screens open the profile form with a Submit and
	 * Checkout button. Submitting returns to whichever screen opened it, now showing the new
	 * address.
	 */
	@Test
	public void profileFromCheckoutReturnsThereWithNewAddress() {
		login("mgarcia", "garcia456");
		// Checkout is tapped only after the cart list shows three rows, so its data has loaded.
		waitForRows(R.id.lv, 3);
		submit(R.id.btn_checkout_top);
		waitForScreen(ShippingAndPaymentFragment.class);
		awaitRequest();
		view(R.id.btn_billing_address_modify).performClick();
		editAddress("9 New Road");
		waitForScreen(ShippingAndPaymentFragment.class);
		assertEquals("9 New Road", text(R.id.billing_address));
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		view(R.id.btn_billing_address_modify).performClick();
		editAddress("10 Other Road");
		waitForScreen(PlaceOrderFragment.class);
		assertEquals("10 Other Road", text(R.id.address));
		assertEquals("10 Other Road", storedUser().getAddress());
	}

	/**
	 * A changed password is saved locally and on the server, where the old one now fails and the
	 * new one logs in. This screen's menu holds only About, Favorites and Terms And Conditions,
	 * under ids 3, 1 and 5; each opens its screen, and back returns here.
	 */
	@Test
	public void changePasswordFromProfileChangesItAndHasItsOwnMenu() throws Exception {
		openProfile();
		view(R.id.btn_change_pass).performClick();
		waitForScreen(ChangePassFragment.class);
		set(R.id.edt_old_pass, "garcia456");
		set(R.id.edt_new_pass, "newpass1");
		set(R.id.edt_new_pass_confirm, "newpass1");
		submit(R.id.btn_submit);
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", storedUser().getPassword());
		assertEquals("error", serverLogin("mgarcia", "garcia456").getString("status"));
		assertEquals("ok", serverLogin("mgarcia", "newpass1").getString("status"));

		Menu menu = menu();
		assertEquals(3, menu.size());
		assertEquals("About Favorites Terms And Conditions",
				menu.findItem(3).getTitle() + " " + menu.findItem(1).getTitle() + " " + menu.findItem(5).getTitle());
		selectMenu(3);
		waitForScreen(AboutFragment.class);
		back();
		waitForScreen(ChangePassFragment.class);
		selectMenu(1);
		waitForScreen(FavoriteListFragment.class);
		back();
		waitForScreen(ChangePassFragment.class);
		selectMenu(5);
		waitForScreen(TermsAndConditionsFragment.class);
	}

	/**
	 * When reached from the recover link with no stored user, the form sends nothing on submit. No
	 * warning and no progress dialog ever appears.
	 */
	@Test
	public void recoverLinkWithoutStoredUserSubmitsNothing() {
		launch();
		selectMenu(R.id.menu_login);
		waitForScreen(LoginFragment.class);
		view(R.id.txt_recover_pass).performClick();
		waitForScreen(ChangePassFragment.class);
		view(R.id.btn_submit).performClick();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Register validation gathers every failure into one warning, one line per problem. A password
	 * mismatch is not reported while the password is too short.
	 */
	@Test
	public void registerChecksReportEveryFailureTogether() {
		openRegister();
		// With every field empty, the warning lists the required fields in form order and ends
		// with the password length rule rather than an empty-password line.
		assertEquals(lines("First name", "Last name", "Address", "City", "Zip/Postal code", "Phone", "E-mail", "Username")
				+ "Password must be at least 6 characters.\n", warn(R.id.btn_submit));
		((CheckBox) view(R.id.chkbox_ship_differnt_address)).setChecked(true);
		fillValid("jsmith");
		set(R.id.edt_zip_code, "1234");
		set(R.id.edt_email, "not-an-email");
		set(R.id.edt_password, "abc");
		// A too-short zip gets a length line in the zip's place, ahead of the empty shipping
		// fields. The confirm field's different value is not listed because the length rule fails.
		assertEquals("Zip/Postal code must be at least 5 characters.\n"
				+ lines("Shipping Address", "Shipping City", "Shipping Zip/Postal code")
				+ "E-mail address is not valid.\nPassword must be at least 6 characters.\n", warn(R.id.btn_submit));
		((CheckBox) view(R.id.chkbox_ship_differnt_address)).setChecked(false);
		// Unchecking the box hides the shipping block, and its empty fields stop counting, so only
		// the mismatch remains below.
		assertEquals(View.GONE, view(R.id.fra_shipping_address).getVisibility());
		fillValid("jsmith");
		set(R.id.edt_confir_password, "secret2");
		assertEquals("Passwords do not match.\n", warn(R.id.btn_submit));
		set(R.id.edt_confir_password, "secret1");
		// The user name is already taken on the server, and its message appears in an alert. The
		// local store still holds a user afterwards.
		submit(R.id.btn_submit);
		assertEquals("User name already exists", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(new MyAblileneDB(activity).isEmptyUser());
	}

	/**
	 * Change-password validation reports only the first failure: the empty old password hides the
	 * short new one, and then the length rule hides the mismatch. The old password still works on
	 * the server afterwards.
	 */
	@Test
	public void changePasswordChecksReportTheFirstFailure() throws Exception {
		openProfile();
		view(R.id.btn_change_pass).performClick();
		waitForScreen(ChangePassFragment.class);
		set(R.id.edt_new_pass, "abc");
		assertEquals("Password must not be empty.\n", warn(R.id.btn_submit));
		set(R.id.edt_old_pass, "garcia456");
		assertEquals("Password must be at least 6 characters.\n", warn(R.id.btn_submit));
		set(R.id.edt_new_pass, "newpass1");
		set(R.id.edt_new_pass_confirm, "newpass2");
		assertEquals("Passwords do not match.\n", warn(R.id.btn_submit));
		assertEquals("ok", serverLogin("mgarcia", "garcia456").getString("status"));
	}

	/**
	 * Stored codes are matched to the picker lists without regard to case. An unmatched shipping
	 * state falls back to Alberta, the first entry, and the matched names are written back to the
	 * stored user, whose name fields began empty.
	 */
	@Test
	public void editFormTurnsStoredCodesIntoPickerPositions() {
		store("us", "tx", "CA", "zz", true);
		launch();
		selectMenu(R.id.menu_profile_details);
		waitForScreen(RegisterFragment.class);
		awaitRequest();
		assertEquals("United States Texas", text(R.id.txt_country_value) + " " + text(R.id.txt_state_value));
		assertEquals("Canada Alberta", text(R.id.txt_country_value_s) + " " + text(R.id.txt_state_value_s));
		assertEquals("Texas Canada Alberta", storedUser().getState_name() + " " + storedUser().getCountry_s_name()
				+ " " + storedUser().getState_s_name());
		// The checked positions follow the stored codes: Texas is position 6 in the United States
		// list, Canada is position 1, and the unmatched shipping state sits at 0.
		assertEquals(0, checked(R.id.lin_country));
		assertEquals(6, checked(R.id.lin_state));
		assertEquals(1, checked(R.id.lin_country_s));
		assertEquals(0, checked(R.id.lin_state_s));
		// Picking the same country again keeps Texas, while picking Australia resets the state to
		// New South Wales.
		pick(R.id.lin_country, 0);
		assertEquals("Texas", text(R.id.txt_state_value));
		pick(R.id.lin_country, 4);
		assertEquals("New South Wales", text(R.id.txt_state_value));

		back();
		// For United Kingdom the state stays blank and tapping its row opens no dialog. With
		// shipping not different, the shipping country also stays blank.
		store("GB", "XX", "AU", "VIC", false);
		selectMenu(R.id.menu_profile_details);
		waitForScreen(RegisterFragment.class);
		awaitRequest();
		assertEquals("United Kingdom", text(R.id.txt_country_value));
		assertEquals("", text(R.id.txt_state_value));
		assertEquals("", text(R.id.txt_country_value_s));
		Dialog before = ShadowDialog.getLatestDialog();
		view(R.id.lin_state).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());

		back();
		// An unknown country code leaves the country blank with no position checked.
		store("ZZ", "", "", "", false);
		selectMenu(R.id.menu_profile_details);
		waitForScreen(RegisterFragment.class);
		awaitRequest();
		assertEquals("", text(R.id.txt_country_value));
		assertEquals(-1, checked(R.id.lin_country));
	}

	/**
	 * Opens the register form from the login screen's link and waits for its countries request.
	 */
	private void openRegister() {
		launch();
		selectMenu(R.id.menu_login);
		waitForScreen(LoginFragment.class);
		view(R.id.txt_register).performClick();
		waitForScreen(RegisterFragment.class);
		awaitRequest();
	}

	/**
	 * Logs in from a fresh launch; a successful login lands on the cart screen.
	 */
	private void login(String user, String password) {
		launch();
		selectMenu(R.id.menu_login);
		submitLogin(user, password);
		waitForScreen(ShoppingCartFragment.class);
		awaitRequest();
	}

	/**
	 * Backs out of the cart to the category list, where the profile menu item must now exist, then
	 * opens the profile form and waits for its request.
	 */
	private void openProfile() {
		login("mgarcia", "garcia456");
		back();
		waitForScreen(CategoryListFragment.class);
		assertNotNull(menu().findItem(R.id.menu_profile_details));
		selectMenu(R.id.menu_profile_details);
		waitForScreen(RegisterFragment.class);
		awaitRequest();
	}

	/**
	 * Used after a billing-address link: checks that the form was opened for checkout, changes the
	 * first address line and submits.
	 */
	private void editAddress(String address) {
		waitForScreen(RegisterFragment.class);
		awaitRequest();
		assertEquals("Submit and Checkout", text(R.id.btn_submit));
		set(R.id.edt_address, address);
		submit(R.id.btn_submit);
	}

	/**
	 * Fills every required billing field with values that pass validation, including a
	 * six-character zip and matching passwords, so a test can break one rule at a time.
	 */
	private void fillValid(String userName) {
		set(R.id.edt_first_name, "Ann");
		set(R.id.edt_last_name, "Lee");
		set(R.id.edt_address, "1 Rue Main");
		set(R.id.edt_city, "Montreal");
		set(R.id.edt_zip_code, "H3Z2Y7");
		set(R.id.edt_phone, "514-555-0100");
		set(R.id.edt_email, "ann@example.com");
		set(R.id.edt_username, userName);
		set(R.id.edt_password, "secret1");
		set(R.id.edt_confir_password, "secret1");
	}

	/**
	 * Replaces the stored user with one holding only a name, the codes and the flag. The name
	 * fields stay empty, so the form must look them up from the codes.
	 */
	private void store(String country, String state, String country_s, String state_s, boolean shipDifferent) {
		MyAblileneDB db = new MyAblileneDB(RuntimeEnvironment.getApplication());
		db.removeUser();
		UserInfo u = new UserInfo();
		u.setUserName("coder");
		u.setCountry(country);
		u.setState(state);
		u.setCountry_s(country_s);
		u.setState_s(state_s);
		u.setShippingDifferent(shipDifferent);
		db.addAndUpdateUser(u);
	}

	/** Back, then the time the closing animation takes. */
	private void back() {
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Reads the record again through a new MyAblileneDB, so the result shows what the app last
	 * saved.
	 */
	private UserInfo storedUser() {
		return new MyAblileneDB(activity).getUserInfos();
	}

	private void set(int id, String value) {
		((EditText) view(id)).setText(value);
	}

	/** Taps a picker row and then its item; returns the items the picker offered. */
	private String[] pick(int row, int item) {
		// The items are read from the dialog before the click and idle, so the returned list is
		// exactly what was offered.
		view(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(d).getItems();
		shadowOf(d).clickOnItem(item);
		idle();
		String[] result = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = items[i].toString();
		}
		return result;
	}

	/** The position a picker opens with checked. */
	private int checked(int row) {
		// Opens the picker only to read its checked position, which is -1 when none is checked,
		// then dismisses it so later steps start with no dialog open.
		view(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int position = d.getListView().getCheckedItemPosition();
		d.dismiss();
		idle();
		return position;
	}

	private void submit(int button) {
		view(button).performClick();
		awaitRequest();
	}

	/** Taps the button and returns the warning it shows. */
	private String warn(int button) {
		// The message is read after dismiss, from the shadow, which still holds it.
		view(button).performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", String.valueOf(shadowOf(d).getTitle()));
		d.dismiss();
		return String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Builds one empty-field line per name in the given order; for example, City gives "City must
	 * not be empty." followed by a newline.
	 */
	private static String lines(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (String field : fields) {
			sb.append(field).append(" must not be empty.\n");
		}
		return sb.toString();
	}

	/** Waits until the request the last tap started has been answered. */
	private void awaitRequest() {
		// The wait ends when the latest dialog is not a progress dialog or has closed. With no
		// dialog at all, null fails the instanceof test, so the wait ends at once.
		waitFor("the request", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	/** Logs in on the store server directly, as a second device would. */
	private static JSONObject serverLogin(String user, String password) throws Exception {
		// Posts the credentials as JSON with its own session id, leaving the app's session
		// untouched, then parses the whole reply.
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.store.example/testapi/user.php?action=login")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("username", user).put("password", password).put("sessionId", "other-device")
					.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
