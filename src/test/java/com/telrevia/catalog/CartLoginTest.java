/*
 * Drives the catalog app under Robolectric to check the shopping cart screen, login and logout,
 * and the rules behind them: quantity clamping, dollar totals, checkout routing and the handling
 * of late server replies. Each test launches the app, moves through it by clicking list rows and
 * buttons, then reads views back through small helpers that lay out the cart list or read the
 * latest dialog. Results are checked in three places: the views, the local database read through
 * MyAblileneDB, and the server's own cart for this device's session, which serverCart fetches over
 * HTTP. Tests that need a reply to arrive late hold named requests and release them later,
 * sometimes while the app is in the background.
 */
package com.telrevia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevia.common.ReferenceController;
import com.telrevia.common.Util;
import com.telrevia.entry.MyAblileneDB;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shopping cart, login, logout; then the quantity clamp, the total, checkout
 * and login routing they rest on.
 */
public class CartLoginTest extends AppTestCase {
	/**
	 * Index into the category list; launchAndAdd waits for three rows first, so index 2 is always
	 * in range.
	 */
	private static final int POWER_TOOLS = 2; // category row: Promotions, Hand Tools, Power Tools
	/**
	 * Indexes into the Power Tools product list; the totals below are built from these prices,
	 * e.g. saw plus drill gives 1,012.50 + 129.00 = $1,141.50.
	 */
	private static final int DRILL = 0, SAW = 2; // Power Tools rows: 105 $129.00, 106, 107 $1,012.50

	/** In the product list on screen, taps a row's Add to cart; the cart opens. */
	private void addRow(int row) {
		// Waits for row + 1 rows so the requested index exists before it is fetched.
		ListView list = waitForRows(R.id.list, row + 1);
		row(list, row).findViewById(R.id.btn_add_to_cart).performClick();
		// Lets the click's queued work run before waiting for the cart screen.
		idle();
		waitForScreen(ShoppingCartFragment.class);
	}

	/**
	 * Ends on the cart screen with one more product added from Power Tools.
	 */
	private void launchAndAdd(int row) {
		launch();
		clickRow(waitForRows(R.id.list, 3), POWER_TOOLS);
		addRow(row);
	}

	private void click(int id) {
		view(id).performClick();
		// Drains pending work so the assertions that follow see the click's effect.
		idle();
	}

	/** Cart row i as laid out in the list (which has a header: list position i + 1). */
	private View cartRow(int i) {
		ListView lv = view(R.id.lv);
		// A forced measure and layout at 480 by 4000 pixels makes the ListView build child views
		// for the rows, so getChildAt has something to return.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		// getChildAt counts from the first visible position, so adapter position i + 1 is shifted
		// by it; with nothing scrolled, cart row 0 is child 1.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	private String rowText(int i, int id) {
		return ((TextView) cartRow(i).findViewById(id)).getText().toString();
	}

	private int cartRows() {
		// The adapter holds two rows besides the items (the header and one more), so an empty cart
		// gives 0 and a cart of one item gives 1.
		return ((ListView) view(R.id.lv)).getAdapter().getCount() - 2;
	}

	/** Types a quantity into row i, then moves focus away. */
	private void typeQuantity(int i, String quantity) {
		EditText field = cartRow(i).findViewById(R.id.edt_quantity);
		// Focus has to be gained and then lost, since the quantity is applied on focus loss;
		// asserting requestFocus makes a focus failure show here rather than as a wrong number
		// later.
		assertTrue(field.requestFocus());
		field.setText(quantity);
		field.clearFocus();
		idle();
	}

	private String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no alert dialog exists yet, so callers can compare with
		// equals without a null check.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private String menuTitles() {
		Menu m = menu();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.size(); i++) {
			// Each title is followed by a comma, so contains("Login,") matches a whole title
			// rather than the start of a longer one.
			sb.append(m.getItem(i).getTitle()).append(',');
		}
		return sb.toString();
	}

	/** The server's cart for this device's session ("104x1 107x2"), or the reply's status. */
	private String serverCart() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					"https://www.store.example/testapi/order.php?action=getCart").openConnection();
			// Enabling output makes the connection send the JSON body below with the session id.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(new JSONObject().put("sessionId", Util.getDeviceID(activity)).toString()
						.getBytes(StandardCharsets.UTF_8));
			}
			JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// A reply without results is returned as its status word instead, which is how the
			// logout test sees that the server no longer knows the session.
			if (!reply.has("results")) {
				return reply.getString("status");
			}
			// results holds the item array as a JSON string, so it is parsed a second time.
			JSONArray items = new JSONArray(reply.getString("results"));
			StringBuilder sb = new StringBuilder();
			// Builds "idxquantity" pairs separated by spaces; an empty cart yields an empty string
			// after trim.
			for (int i = 0; i < items.length(); i++) {
				sb.append(' ').append(items.getJSONObject(i).getInt("id")).append('x')
						.append(items.getJSONObject(i).getInt("quantity"));
			}
			return sb.toString().trim();
		} catch (Exception e) {
			// Any network or JSON failure fails the test directly.
			throw new AssertionError(e);
		}
	}

	/** Waits until the request's progress dialog is gone, its reply handled. */
	private void waitForReply() {
		// True when no dialog exists or the latest one is not a showing ProgressDialog, so it also
		// passes at once if no request was started.
		waitFor("reply", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
	}

	// ------------------------------------------------------------------ screens

	@Test
	public void cartRowsDeleteClearAndContinue() {
		// The saw is added first and the drill second; row 0 is the saw, so rows keep the order of
		// adding.
		launchAndAdd(SAW);
		click(R.id.btn_continue_shopping);
		addRow(DRILL);
		assertEquals("Categories > Power Tools > Your Shopping Cart", breadcrumbs());
		assertEquals(2, cartRows());
		assertEquals("Table Saw Pro 10 in", rowText(0, R.id.title));
		assertEquals("SP-PT-3003", rowText(0, R.id.part_number));
		assertEquals("Jobsite table saw with a folding stand.", rowText(0, R.id.description));
		assertEquals("$1,012.50 x", rowText(0, R.id.price));
		assertEquals("1", rowText(0, R.id.edt_quantity));
		assertEquals("$1,012.50", rowText(0, R.id.amount));
		assertNotNull(cartRow(0).findViewById(R.id.image));
		assertEquals("$1,141.50", text(R.id.total));

		// Deleting row 0 must also remove it from the local database, leaving only the drill at
		// $129.00.
		cartRow(0).findViewById(R.id.btn_delete).performClick();
		idle();
		assertEquals(1, cartRows());
		assertEquals("Cordless Drill 18V", rowText(0, R.id.title));
		assertEquals("$129.00", text(R.id.total));
		assertEquals(1, new MyAblileneDB(activity).getProductShoppingCart().size());

		click(R.id.btn_clear_cart);
		assertEquals(0, cartRows());
		assertEquals("$0.00", text(R.id.total));
		assertTrue(new MyAblileneDB(activity).getProductShoppingCart().isEmpty());

		// Continue shopping returns to the product list the last add came from, not to the
		// categories.
		click(R.id.btn_continue_shopping);
		waitForScreen(ProductListFragment.class);
		assertEquals("Categories > Power Tools", breadcrumbs());
	}

	@Test
	public void loginFromMenuChecksFieldsThenFetchesServerCart() {
		launch();
		assertTrue(menuTitles().contains("Login,"));
		selectMenu(R.id.menu_login);
		// An empty user name and a password of only spaces both count as empty, and both messages
		// appear in one dialog in field order.
		submitLogin("", "   ");
		assertEquals("UserName must not be empty.\nPassword must not be empty.", dialogMessage());

		submitLogin("mgarcia", "wrong");
		waitFor("server message", () -> dialogMessage().equals("Wrong user name or password"));
		// After a rejected login no user is stored locally.
		assertNull(new MyAblileneDB(activity).getUserInfos());

		holdRequests("doGetShoppingCart");
		submitLogin("mgarcia", "garcia456");
		// The request must have been sent before it is released, otherwise there would be nothing
		// to deliver in the background.
		waitFor("cart request", () -> !held.isEmpty());
		// The server cart comes while the app is in the background; it opens on return.
		releaseRequestsInBackground();
		waitForScreen(ShoppingCartFragment.class);
		// Three list rows are one cart item plus the two extra rows counted out by cartRows.
		waitForRows(R.id.lv, 3);
		assertEquals("Categories > Your Shopping Cart", breadcrumbs());
		assertEquals("mgarcia", new MyAblileneDB(activity).getUserInfos().getUserName());
		assertEquals("Maria", new MyAblileneDB(activity).getUserInfos().getFirstName());
		assertEquals(1, cartRows());
		assertEquals("Insulated Screwdriver Set", rowText(0, R.id.title));
		assertEquals("$27.00", text(R.id.total));

		// A cart opened by login has no category behind it, so continue shopping goes back to the
		// category list.
		click(R.id.btn_continue_shopping);
		waitForScreen(CategoryListFragment.class);
		String menu = menuTitles();
		assertFalse(menu, menu.contains("Login,"));
		assertTrue(menu, menu.contains("Shopping Cart,Profile Details,Logout,"));

		// The server's row charges shipping, a row added here does not; a row laid out for the
		// added drill, reused for the server's row, shows that row's box.
		clickRow(waitForRows(R.id.list, 3), POWER_TOOLS);
		addRow(DRILL);
		// Four rows: the server's item, the added drill and the two extra rows.
		ListView lv = waitForRows(R.id.lv, 4);
		assertEquals("Insulated Screwdriver Set", rowText(0, R.id.title));
		// A view is built for position 2, the drill, with no view to reuse, then passed back as
		// the reused view for position 1, the server's item; the box must switch from invisible to
		// visible there.
		View recycled = lv.getAdapter().getView(2, null, lv);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.lin_free_shipping).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, recycled, lv).findViewById(R.id.lin_free_shipping).getVisibility());
	}

	@Test
	public void logoutClearsUserCartAndCarriers() {
		launchAndAdd(SAW);
		// Checkout from the cart as a guest leads to login and then to shipping, which loads and
		// keeps the carriers.
		click(R.id.btn_checkout_top);
		submitLogin("jsmith", "secret123");
		waitForScreen(ShippingAndPaymentFragment.class);
		waitFor("carriers kept", () -> !ReferenceController.getCarrier(activity).isEmpty());

		selectMenu(R.id.menu_logout);
		// Logout must leave only the root screen, with an empty back stack.
		waitFor("root screen", () -> screen() instanceof CategoryListFragment
				&& activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals("Categories", breadcrumbs());
		assertNull(new MyAblileneDB(activity).getUserInfos());
		assertTrue(new MyAblileneDB(activity).getProductShoppingCart().isEmpty());
		assertTrue(ReferenceController.getCarrier(activity).isEmpty());
		// The server no longer knows this device's session, so serverCart returns the reply's
		// status.
		assertEquals("sess_time_out", serverCart());
		String menu = menuTitles();
		assertTrue(menu, menu.contains("Login,"));
		assertFalse(menu, menu.contains("Logout,"));
		assertFalse(menu, menu.contains("Shopping Cart,"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void quantityIsClampedOnFocusLossAndTotalFollowsDollarPrices() {
		launchAndAdd(SAW);
		click(R.id.btn_continue_shopping);
		addRow(DRILL);

		// 2500 is clamped to 1000 and 0 is raised to 1: 1000 × 1,012.50 = 1,012,500.00, plus
		// 129.00 gives $1,012,629.00.
		typeQuantity(0, "2500");
		typeQuantity(1, "0");
		click(R.id.btn_update);
		assertEquals("1000", rowText(0, R.id.edt_quantity));
		assertEquals("$1,012,500.00", rowText(0, R.id.amount));
		assertEquals("1", rowText(1, R.id.edt_quantity));
		assertEquals("$1,012,629.00", text(R.id.total));

		// A negative number and a non-number both end at 1, bringing the total back to 1,012.50 +
		// 129.00.
		typeQuantity(0, "-3");
		typeQuantity(1, "x");
		click(R.id.btn_update);
		assertEquals("$1,141.50", text(R.id.total));

		// 2 × 1,012.50 = 2,025.00 and 1000 × 129.00 = 129,000.00, giving $131,025.00.
		typeQuantity(0, "2");
		typeQuantity(1, "1000");
		click(R.id.btn_update);
		assertEquals("$2,025.00", rowText(0, R.id.amount));
		assertEquals("$131,025.00", text(R.id.total));
	}

	@Test
	public void checkoutWarnsWhenEmptyRoutesGuestThroughLoginAndUploadsWhenLoggedIn() {
		launchAndAdd(SAW);
		click(R.id.btn_clear_cart);
		// Checkout on an empty cart only warns and stays on the cart.
		click(R.id.btn_checkout_bottom);
		assertEquals("Your shopping cart is empty.", dialogMessage());
		assertTrue(screen() instanceof ShoppingCartFragment);

		click(R.id.btn_continue_shopping);
		addRow(SAW);
		typeQuantity(0, "2");
		click(R.id.btn_checkout_bottom);
		assertEquals("Categories > Power Tools > Your Shopping Cart > Login", breadcrumbs());
		// Opened from the cart, a login uploads the local cart and goes on to shipping.
		submitLogin("mgarcia", "garcia456");
		waitForScreen(ShippingAndPaymentFragment.class);
		assertEquals("Categories > Power Tools > Your Shopping Cart > Shipping & Payment", breadcrumbs());
		// The quantity typed before checkout is what the server's cart holds.
		assertEquals("107x2", serverCart());

		// Back in the cart, logged in: a new quantity is uploaded by Checkout.
		activity.getSupportFragmentManager().popBackStack();
		// Waits out any progress dialog the returning cart shows before the quantity is edited.
		waitForScreen(ShoppingCartFragment.class);
		waitForReply();
		typeQuantity(0, "3");
		holdRequests("doAddToCart");
		click(R.id.btn_checkout_top);
		// The upload's reply comes while the app is in the background; shipping opens on return.
		releaseRequestsInBackground();
		waitForScreen(ShippingAndPaymentFragment.class);
		// Checkout uploads the changed quantity before shipping opens.
		assertEquals("107x3", serverCart());
	}

	@Test
	public void loginReplyToALoginScreenRebuiltMeanwhileIsDropped() {
		launch();
		selectMenu(R.id.menu_login);
		holdRequests("doLogin");
		submitLogin("mgarcia", "garcia456");
		// After recreate the old activity is gone, so the field is pointed at the new one before
		// the held login reply is let through.
		controller.recreate();
		activity = controller.get();
		releaseRequests();
		idle();
		// The released reply must not move the rebuilt screen on; a second login then works as
		// usual.
		waitForScreen(LoginFragment.class);
		submitLogin("mgarcia", "garcia456");
		waitForScreen(ShoppingCartFragment.class);
		assertEquals("mgarcia", new MyAblileneDB(activity).getUserInfos().getUserName());
	}

	@Test
	public void loggedInUpdateAndDeleteReachTheServer() {
		launch();
		selectMenu(R.id.menu_login);
		submitLogin("mgarcia", "garcia456");
		waitForScreen(ShoppingCartFragment.class);
		waitForRows(R.id.lv, 3);

		// The server's item costs $27.00, so quantity 3 gives $81.00.
		typeQuantity(0, "3");
		click(R.id.btn_update);
		waitForReply();
		assertEquals("104x3", serverCart());
		assertEquals("$81.00", text(R.id.total));

		// The reply reloaded the list; later edits still reach what Update sends.
		typeQuantity(0, "5");
		click(R.id.btn_update);
		waitForReply();
		assertEquals("104x5", serverCart());

		// The deleted row is removed only locally until Update sends the cart, after which the
		// server's cart is empty.
		cartRow(0).findViewById(R.id.btn_delete).performClick();
		click(R.id.btn_update);
		waitForReply();
		assertEquals("", serverCart());
		assertEquals(0, cartRows());
		assertEquals("$0.00", text(R.id.total));
	}
}
