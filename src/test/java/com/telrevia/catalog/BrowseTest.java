/*
 * Checks browsing from start to product: the category list and its cache, the loading and error
 * views, the two-pane layout on large screens, the grid, product list and product screens with
 * their breadcrumbs, favorites, the cart and full-screen images. Each screen test launches
 * HomeActivity and moves by tapping rows built by the adapters, waiting on the main looper for
 * lists, screens and images. The last tests call the parsers, CacheManager and MyAblileneDB
 * directly to pin down the rules the screens rely on: which reply types a parser accepts, when a
 * cached reply expires, and how cart quantities merge and cap.
 */
package com.telrevia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.api.parser.BaseParser;
import com.telrevia.api.parser.DefaultCategoriesParser;
import com.telrevia.api.parser.DefaultStateParser;
import com.telrevia.api.parser.ProductListParser;
import com.telrevia.api.parser.ProductParser;
import com.telrevia.catalog.core.cache.CacheManager;
import com.telrevia.catalog.core.cache.FavoriteCacheManager;
import com.telrevia.entry.MyAblileneDB;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import storeserver.StoreServer;

/**
 * Start, browse, product list, product, full-screen images.
 */
public class BrowseTest extends AppTestCase {

	/**
	 * The first start lists five categories with Promotions first and shows a titled action bar
	 * with a logo. The list then survives cache expiry, server loss and a rotation.
	 */
	@Test
	public void startShowsCategoriesWithPromotionsFirst() {
		launch();
		assertEquals("Categories", breadcrumbs());
		ListView list = waitForRows(R.id.list, 2);
		assertEquals("Promotions", ((TextView) row(list, 0).findViewById(R.id.list_item_text)).getText().toString());
		assertEquals("Hand Tools", ((TextView) row(list, 1).findViewById(R.id.list_item_text)).getText().toString());
		assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Abilene"));
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
		assertNotNull(((Toolbar) activity.findViewById(R.id.action_bar)).getLogo());
		assertEquals(5, list.getAdapter().getCount());

		// An entry over a day old is downloaded again and stored afresh.
		CacheManager cache = new CacheManager(activity);
		String url = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).toString();
		cache.delete(url);
		// The time column is set 25 hours back, 90000000 ms, which is more than the 86400000 ms in
		// a day, so the entry counts as expired.
		cache.insert(new Object[] {url, "{}", "" + (System.currentTimeMillis() - 25 * 3600000L)});
		launch();
		waitForRows(R.id.list, 5);
		// The relaunch downloaded the list again and stored it with a new time.
		assertFalse(cache.isExpired(url));

		// A later start within the day within the day is served from the SQL cache, with the server gone.
		StoreServer.stop();
		launch();
		list = waitForRows(R.id.list, 5);
		assertEquals("Safety Gear", rowText(list, 4, R.id.list_item_text));

		// After a rotation the list comes back from the saved state, which is not cached as a reply.
		cache.delete(url);
		controller.recreate();
		activity = controller.get();
		waitForRows(R.id.list, 5);
		// The deleted entry is still expired, so the recreated screen made no request that stored
		// a reply.
		assertTrue(cache.isExpired(url));
	}

	@Test
	public void startShowsLoadingThenErrorAndRetryLoads() throws Exception {
		// The silent server accepts the connection but never answers, so the request stays open
		// and the loading view remains with no list yet.
		ServerSocket silent = silentServer();
		launch();
		waitFor("loading view", () -> shows("Loading..."));
		assertNull(activity.findViewById(R.id.list));

		// Closing it closes the held sockets, so the request fails and the error view with Retry
		// replaces the loading view.
		silent.close();
		waitFor("error view", () -> shows("Retry"));
		assertFalse(shows("Loading..."));

		StoreServer.start();
		// Retry requests again, this time against the restarted server.
		activity.findViewById(R.id.loading_view_error_retry).performClick();
		ListView list = waitForRows(R.id.list, 5);
		assertEquals("Promotions", rowText(list, 0, R.id.list_item_text));
		assertFalse(shows("Retry"));
	}

	/**
	 * Large screens show Promotions in the container and the category list in a side pane.
	 */
	@Test
	@Config(qualifiers = "large")
	public void largeScreenRunsTwoPaneOnPromotions() {
		launch();
		waitForScreen(PromotionsFragment.class);
		waitForRows(R.id.list, 2);
		assertEquals("Promotions", breadcrumbs());
		CategoryListFragment side = (CategoryListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.category_detail_container);
		waitFor("side list", () -> side.getListView() != null && side.getListView().getAdapter().getCount() == 5);
		assertEquals("Hand Tools", rowText(side.getListView(), 1, R.id.list_item_text));
	}

	/**
	 * Each level adds to the breadcrumbs. Up leaves the product list for the grid, back leaves the
	 * grid for the categories, and the Up indicator goes away at the top.
	 */
	@Test
	public void browseOpensGridThenProductListAndUpAndBackReturn() {
		launch();
		clickRow(waitForRows(R.id.list, 5), 1);
		waitForScreen(DefaultCategoriesFragment.class);
		GridView grid = waitForRows(R.id.grid, 2);
		assertEquals("Categories > Hand Tools", breadcrumbs());
		// The grid takes its column count from the column_count integer resource.
		assertEquals(activity.getResources().getInteger(R.integer.column_count), grid.getNumColumns());
		assertEquals("Wrenches", rowText(grid, 0, R.id.text));
		assertEquals("Screwdrivers", rowText(grid, 1, R.id.text));
		waitForImage((ImageView) row(grid, 1).findViewById(R.id.image), "cat-screwdrivers");

		clickRow(grid, 0);
		waitForScreen(ProductListFragment.class);
		ListView list = waitForRows(R.id.list, 2);
		assertEquals("Categories > Hand Tools > Wrenches", breadcrumbs());
		assertEquals("Combination Wrench Set", rowText(list, 0, R.id.title));
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		idle();
		waitForScreen(DefaultCategoriesFragment.class);
		assertEquals("Categories > Hand Tools", breadcrumbs());

		activity.onBackPressed();
		idle();
		waitForScreen(CategoryListFragment.class);
		assertEquals("Categories", breadcrumbs());
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0);
	}

	/**
	 * Adding from a list row opens the cart. Adding the same product again raises its single cart
	 * line to quantity 2 instead of adding a line.
	 */
	@Test
	public void productListRowsAndAddToCart() {
		ListView list = openSafetyGear();
		View row = row(list, 1);
		assertEquals("Leather Work Gloves", rowText(list, 1, R.id.title));
		assertEquals("SP-SG-5002", rowText(list, 1, R.id.part_number));
		assertEquals("Cowhide gloves with a reinforced palm.", rowText(list, 1, R.id.description));
		assertEquals("$14.80", rowText(list, 1, R.id.price));
		waitForImage((ImageView) row.findViewById(R.id.image), "product-111");

		row.findViewById(R.id.btn_add_to_cart).performClick();
		waitForScreen(ShoppingCartFragment.class);
		assertEquals("Categories > Safety Gear > Your Shopping Cart", breadcrumbs());
		assertCart(111, 1);

		activity.onBackPressed();
		list = waitForRows(R.id.list, 2);
		row(list, 1).findViewById(R.id.btn_add_to_cart).performClick();
		waitForScreen(ShoppingCartFragment.class);
		assertCart(111, 2);
	}

	/**
	 * Quantities are checked before anything is stored: an empty quantity gets a titled warning, 0
	 * and 1001 get the range message, and the cart stays empty until 3 is added.
	 */
	@Test
	public void productShowsDetailsChecksQuantityAndAddsToCart() {
		clickRow(openSafetyGear(), 1);
		waitForProduct("Leather Work Gloves");
		assertEquals("Categories > Safety Gear > Leather Work Gloves", breadcrumbs());
		assertEquals("Cowhide work gloves with a reinforced palm and an elastic wrist, size L.", text(R.id.product_description));
		assertEquals("SP-SG-5002", text(R.id.product_part_number));
		assertEquals("0.30", text(R.id.product_weight));
		assertEquals("$14.80", text(R.id.product_price));
		waitForImage(view(R.id.product_image), "product-111");

		EditText quantity = view(R.id.edt_quantity);
		quantity.setText("");
		view(R.id.btn_add_to_cart).performClick();
		assertDialog("Warning", "Quantity must not be empty.");
		for (String q : new String[] {"0", "1001"}) {
			quantity.setText(q);
			view(R.id.btn_add_to_cart).performClick();
			// A null title skips the title check for these two dialogs.
			assertDialog(null, "Quantity must be between 1 and 1000.");
		}
		assertTrue(new MyAblileneDB(activity).getProductShoppingCart().isEmpty());

		quantity.setText("3");
		view(R.id.btn_add_to_cart).performClick();
		waitForScreen(ShoppingCartFragment.class);
		assertCart(111, 3);
		assertEquals("Categories > Safety Gear > Your Shopping Cart", breadcrumbs());
		// Back from the cart returns to the product list, not to the product screen.
		activity.onBackPressed();
		waitForScreen(ProductListFragment.class);
		assertEquals("Categories > Safety Gear", breadcrumbs());
	}

	/**
	 * The favorite is stored under the product's API URL and id. Three clicks leave it marked, and
	 * reopening the product shows the box checked.
	 */
	@Test
	public void productFavoriteBoxMarksAndUnmarks() {
		clickRow(openSafetyGear(), 0);
		waitForProduct("Safety Glasses");
		String url = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addProduct(110).toString();
		CheckBox fav = view(R.id.product_fav);
		assertFalse(fav.isChecked());
		fav.performClick();
		assertTrue(new FavoriteCacheManager(activity).isFavorited(url, 110));
		fav.performClick();
		assertFalse(new FavoriteCacheManager(activity).isFavorited(url, 110));
		fav.performClick();

		activity.onBackPressed();
		clickRow(waitForRows(R.id.list, 2), 0);
		waitForProduct("Safety Glasses");
		assertTrue(((CheckBox) view(R.id.product_fav)).isChecked());
	}

	/**
	 * Product 111's image starts FullScreenImageActivity with two pages, while product 110's image
	 * starts nothing.
	 */
	@Test
	public void productImageOpensFullScreenPagerOfLargeImages() {
		ListView list = openSafetyGear();
		clickRow(list, 1);
		waitForProduct("Leather Work Gloves");
		view(R.id.product_image).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());

		// The activity is built from the captured intent, so the pager sees what the product
		// screen put in it.
		FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((CirclePageIndicator) full.findViewById(R.id.indicator)).isShown());
		// Page 1 is the second image; once it loads, the image shows and the loading view hides.
		View page = ((FullScreenImageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView();
		waitForImage((ImageView) page.findViewById(R.id.image), "gloves-2");
		assertTrue(page.findViewById(R.id.image).isShown());
		assertFalse(page.findViewById(R.id.image_loading).isShown());

		activity.onBackPressed();
		clickRow(waitForRows(R.id.list, 2), 0);
		waitForProduct("Safety Glasses");
		view(R.id.product_image).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ rules the screens rest on

	@Test
	public void parsersRefuseOtherTypesAndUnknownCount() throws Exception {
		// A parser accepts only replies of its own type and refuses others with a Wrong Parser
		// message. BaseParser accepts a count of 1 and rejects -1.
		String list = reply("product_list", 1, "{\"id\":110,\"type\":\"product\",\"title\":\"Safety Glasses\",\"productcode\":\"SP-SG-5001\"}");
		assertTrue(new BaseParser(list).isValid());
		assertFalse(new BaseParser(reply("product_list", -1, "")).isValid());
		assertEquals("SP-SG-5001", new ProductListParser(list).getNodeList().get(0).getProductCode());
		assertRefused(() -> new DefaultStateParser(list));
		assertRefused(() -> new DefaultCategoriesParser(list));
		assertRefused(() -> new ProductParser(list));
		assertRefused(() -> new ProductListParser(reply("default_state", 0, "")));
		// A null reply also throws, with any exception type accepted.
		assertThrows(Exception.class, () -> new ProductListParser(null));
	}

	/**
	 * A missing entry counts as expired. Insert without replace adds once and then returns false,
	 * keeping the first data, while insert with replace overwrites and returns true.
	 */
	@Test
	public void cacheExpiresAfterADayAndReplaces() {
		CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
		String url = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addId(1).toString();
		assertTrue(cache.isExpired(url));
		assertTrue(cache.insert(url, "first", false));
		assertFalse(cache.insert(url, "second", false));
		assertEquals("first", cache.popCache(url));
		assertFalse(cache.isExpired(url));
		assertTrue(cache.insert(url, "third", true));
		assertEquals("third", cache.popData(url));

		long hour = 3600000L, now = System.currentTimeMillis();
		// Entries 23 and 25 hours old fall on either side of the one-day limit.
		cache.insert(new Object[] {url + "&a", "x", "" + (now - 23 * hour)});
		cache.insert(new Object[] {url + "&b", "x", "" + (now - 25 * hour)});
		assertFalse(cache.isExpired(url + "&a"));
		assertTrue(cache.isExpired(url + "&b"));
		// A null URL counts as expired rather than failing.
		assertTrue(cache.isExpired(null));
	}

	/**
	 * Adding a product already in the cart adds the quantities, so 2 plus 3 gives 5. Any total
	 * over 1000 is cut to 1000, as with 1500 or with 5 plus 996. Lines keep the order in which
	 * they were first added.
	 */
	@Test
	public void cartMergesQuantitiesAndCapsAt1000() {
		MyAblileneDB db = new MyAblileneDB(RuntimeEnvironment.getApplication());
		addToCart(db, 101, 2);
		addToCart(db, 101, 3);
		addToCart(db, 102, 1500);
		List<ProductNodeShoppingCart> cart = db.getProductShoppingCart();
		assertEquals(2, cart.size());
		assertEquals(5, cart.get(0).getQuantity());
		assertEquals(1000, cart.get(1).getQuantity());
		addToCart(db, 101, 996);
		assertEquals(1000, db.getProductShoppingCart().get(0).getQuantity());
	}

	// ------------------------------------------------------------------ helpers

	private static String reply(String type, int count, String results) {
		// Builds a reply in the shape the parsers read: a type, a count and a results array around
		// the given items.
		return "{\"type\":\"" + type + "\",\"count\":" + count + ",\"results\":[" + results + "]}";
	}

	/**
	 * Passes only if the parse throws and the message names the wrong parser.
	 */
	private static void assertRefused(ThrowingRunnable parse) {
		assertTrue(assertThrows(Exception.class, parse).getMessage().contains("Wrong Parser"));
	}

	private static void addToCart(MyAblileneDB db, int id, int quantity) {
		ProductNodeShoppingCart item = new ProductNodeShoppingCart();
		item.setId(id);
		item.setQuantity(quantity);
		db.addOrUpdateShoppingProduct(item);
	}

	/** Opens Safety Gear (products 110 and 111) from the category list. */
	private ListView openSafetyGear() {
		launch();
		// Safety Gear is row 4 of the five categories.
		clickRow(waitForRows(R.id.list, 5), 4);
		waitForScreen(ProductListFragment.class);
		return waitForRows(R.id.list, 2);
	}

	private void waitForProduct(String title) {
		// The screen appears before its product has loaded, so the wait is on the title text.
		waitForScreen(ProductFragment.class);
		waitFor(title, () -> title.equals(text(R.id.product_title)));
	}

	private String rowText(AdapterView<?> list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Waits until the image view shows the catalog image of this name. */
	private void waitForImage(ImageView image, String name) {
		// The image counts as shown only when the view holds the very bitmap UrlImageViewHelper
		// cached for that URL.
		String url = "http://www.catalog.example/images/" + name + ".png";
		waitFor(url, () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() == UrlImageViewHelper.getCachedBitmap(url));
	}

	private boolean shows(String text) {
		ArrayList<View> found = new ArrayList<>();
		// Searches the whole window, not just the container, and counts only views that are
		// actually shown.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.stream().anyMatch(View::isShown);
	}

	private void assertDialog(String title, String message) {
		// Idles first so that a dialog posted by the click is showing, and dismisses it afterwards
		// so the next check finds a new one.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		if (title != null) {
			assertEquals(title, shadowOf(dialog).getTitle().toString());
		}
		dialog.dismiss();
	}

	/**
	 * The cart must hold exactly one line, for this product and quantity.
	 */
	private void assertCart(int id, int quantity) {
		List<ProductNodeShoppingCart> cart = new MyAblileneDB(activity).getProductShoppingCart();
		assertEquals(1, cart.size());
		assertEquals(id, cart.get(0).getId());
		assertEquals(quantity, cart.get(0).getQuantity());
	}

	/** Stops the store server and listens in its place without ever answering; close() ends it. */
	private ServerSocket silentServer() throws IOException {
		// The store server is stopped first so this socket can take port 80 on the same host
		// address.
		StoreServer.stop();
		List<Socket> held = new ArrayList<>();
		ServerSocket socket = new ServerSocket(80, 50, InetAddress.getByName("www.store.example"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					// Accepted sockets are kept and never read or written, so clients keep waiting
					// for a reply.
					held.add(socket.accept());
				}
			} catch (IOException e) {
				// close() makes accept throw, and this loop then closes every held socket, which
				// ends the clients' waits.
				for (Socket s : held) {
					try {
						s.close();
					} catch (IOException ignored) {
					}
				}
			}
		});
		// The thread is a daemon, so a test that never closes the socket does not keep the JVM
		// running.
		t.setDaemon(true);
		t.start();
		return socket;
	}
}
