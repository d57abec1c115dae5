/*
 * Robolectric tests that drive the catalog app through its screens and check favorites, promotions
 * and search against the titles, counts and product ids the app shows, plus one test that calls
 * FavoriteCacheManager directly. The UI tests share one path: launch, then openPowerTools to reach
 * the three-product list, markFavorite to check a product's box and come back, and waitForProduct
 * to wait for a product screen with a given title. Favorites persist in FavoriteCacheManager's
 * store, which the favorites list, the product screen's checkbox and Clear All all read or change.
 * The assertions therefore check both the screen and that store. SearchFragment keeps its tab
 * state in static fields, which one test resets by reflection before launching.
 */
package com.telrevia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.ProductNode;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.catalog.core.MenuItemSearchAction;
import com.telrevia.catalog.core.cache.CacheManager;
import com.telrevia.catalog.core.cache.FavoriteCacheManager;
import com.telrevia.entry.MyAblileneDB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Favorites, promotions, search; and the rules they rest on.
 */
public class FavoritesSearchTest extends AppTestCase {

	/** Favorites: two favorites marked on the product screen; list, tap, Share, long-press remove, Add to cart. */
	@Test
	public void favoritesListOpenRemoveShareAndAddToCart() {
		launch();
		openPowerTools();
		// Positions 0 and 1 of the Power Tools list. markFavorite asserts each box starts
		// unchecked, so this test needs a start with no stored favorites.
		markFavorite(0, "Cordless Drill 18V");
		markFavorite(1, "Random Orbital Sander");

		selectMenu(R.id.menu_favorites);
		waitForScreen(FavoriteListFragment.class);
		// The favorites list uses the platform list id, android.R.id.list, not the app's R.id.list
		// used by the category and product lists.
		ListView list = waitForRows(android.R.id.list, 2);
		// Rows come out in the order the products were marked: drill first, then sander.
		assertEquals("Cordless Drill 18V", rowText(list, 0, R.id.title));
		assertEquals("Random Orbital Sander", rowText(list, 1, R.id.title));

		clickRow(list, 0);
		waitForProduct("Cordless Drill 18V");
		// The box is already checked when the product is reopened from the list, so the product
		// screen reads the mark back from the store.
		assertTrue(((CheckBox) view(R.id.product_fav)).isChecked());
		activity.onBackPressed();
		idle();

		// Looked up again after Back rather than reusing the earlier reference, so the later steps
		// act on the list that is shown now.
		list = waitForRows(android.R.id.list, 2);
		selectMenu(BaseFragmentActivity.MENU_SHARE_ID);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Each favorite contributes its title, a newline, its product URL and a blank line, the
		// last one included. Two favorites give "Cordless Drill 18V\n<url 105>\n\nRandom Orbital
		// Sander\n<url 106>\n\n".
		assertEquals("Cordless Drill 18V\n" + productUrl(105) + "\n\nRandom Orbital Sander\n" + productUrl(106) + "\n\n",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// The long press is simulated by calling the list's own listener with row 1's view,
		// position 1 and id 1. It only opens a confirmation, and nothing is removed until the
		// positive button is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you really like to remove this product from your favorites?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		// Removal writes through: the stored list shrinks along with the adapter.
		assertEquals(1, new FavoriteCacheManager(activity).getProductList().size());

		// Row 0 is now the drill, because the sander was the row removed, so the cart below holds
		// id 105.
		row(list, 0).findViewById(R.id.btn_add_to_cart).performClick();
		waitForScreen(ShoppingCartFragment.class);
		assertEquals(1, new MyAblileneDB(activity).getProductShoppingCart().size());
		assertEquals(105, new MyAblileneDB(activity).getProductShoppingCart().get(0).getId());
	}

	/** Favorites: no favorites yet, nothing to share; Clear All empties the list and the product's mark. */
	@Test
	public void favoritesEmptyShareAndClearAll() {
		launch();
		waitForRows(R.id.list, 2);
		selectMenu(R.id.menu_favorites);
		waitForScreen(FavoriteListFragment.class);
		// The empty-favorites toast appears as soon as the screen opens, before any menu action.
		assertEquals("You haven't favorited anything yet!", ShadowToast.getTextOfLatestToast());
		selectMenu(BaseFragmentActivity.MENU_SHARE_ID);
		assertEquals("You have nothing to share yet!", ShadowToast.getTextOfLatestToast());
		// Share with no favorites only shows a toast and starts no chooser.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		idle();

		openPowerTools();
		// Position 2 of the Power Tools list is the table saw.
		markFavorite(2, "Table Saw Pro 10 in");
		selectMenu(R.id.menu_favorites);
		waitForScreen(FavoriteListFragment.class);
		ListView list = waitForRows(android.R.id.list, 1);
		selectMenu(BaseFragmentActivity.MENU_CLEAR_ID);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("All favorites have been cleared!", ShadowToast.getTextOfLatestToast());
		// An emptied store gives null from getProductList, not an empty list; the same holds
		// before anything was ever stored.
		assertNull(new FavoriteCacheManager(activity).getProductList());
		activity.onBackPressed();
		idle();
		openPowerTools();
		clickRow(waitForRows(R.id.list, 3), 2);
		waitForProduct("Table Saw Pro 10 in");
		// Clear All also removes the product's own mark, since the checkbox reads the same store.
		assertFalse(((CheckBox) view(R.id.product_fav)).isChecked());
	}

	/** Promotions: the promotions with images; one opens its catalog node, the URL-only one a browser. */
	@Test
	public void promotionsOpenTheirNodeOrBrowser() {
		launch();
		// The first row of the start list leads to the promotions screen.
		clickRow(waitForRows(R.id.list, 2), 0);
		waitForScreen(PromotionsFragment.class);
		ListView list = waitForRows(R.id.list, 2);
		assertEquals("Spring sale: 15% off Power Tools", rowText(list, 0, R.id.promo_title));
		assertEquals("Read our workshop blog", rowText(list, 1, R.id.promo_title));
		// Polls until the second promotion's image has a drawable, so the image loads even for the
		// promotion that has only a URL. The list is looked up again on every poll.
		waitFor("promotion image", () -> ((ImageView) row(waitForRows(R.id.list, 2), 1).findViewById(R.id.promo_image)).getDrawable() != null);

		clickRow(list, 0);
		waitForScreen(ProductListFragment.class);
		ListView products = waitForRows(R.id.list, 3);
		assertEquals("Cordless Drill 18V", rowText(products, 0, R.id.title));
		// The opened node's breadcrumb carries the promotion's title.
		assertTrue(breadcrumbs().contains("Spring sale: 15% off Power Tools"));

		activity.onBackPressed();
		waitForScreen(PromotionsFragment.class);
		clickRow(waitForRows(R.id.list, 2), 1);
		// The second promotion has no catalog node, so a tap starts ACTION_VIEW on its URL instead
		// of pushing a fragment.
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.example.com/blog", browse.getDataString());
	}

	/** Promotions on a large screen: the start shows the promotions, and a tap pushes the node beside the list. */
	@Test
	@Config(qualifiers = "large")
	public void promotionsInTwoPaneStart() {
		launch();
		waitForScreen(PromotionsFragment.class);
		ListView list = waitForRows(R.id.list, 2);
		// On a large screen the start itself is the promotions screen, so the breadcrumb holds
		// only "Promotions".
		assertEquals("Promotions", breadcrumbs());
		clickRow(list, 0);
		waitForScreen(ProductListFragment.class);
		assertEquals("Cordless Drill 18V", rowText(waitForRows(R.id.list, 3), 0, R.id.title));
	}

	/** Search: a blank query keeps the field open; a query opens the three tabs; a tap opens the product. */
	@Test
	public void searchFieldOpensThreeTabs() {
		launch();
		waitForRows(R.id.list, 2);
		MenuItem item = searchItem();
		MenuItemSearchAction field = (MenuItemSearchAction) item.getActionView();
		item.expandActionView();
		// The main looper is run 200 ms ahead before the focus check, which allows for focus being
		// given in a delayed step after expansion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(field.hasFocus());
		// A query of spaces only counts as blank: the field stays expanded and the category screen
		// stays.
		field.setText("   ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertTrue(item.isActionViewExpanded());
		assertTrue(screen() instanceof CategoryListFragment);

		field.setText("drill");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A real query collapses the field at once, before the looper runs.
		assertFalse(item.isActionViewExpanded());
		waitForScreen(SearchFragment.class);
		View[] tabs = waitForTabs();
		View indicator = shadowOf(shadowOf((TabHost) view(android.R.id.tabhost)).getCurrentTabSpec()).getIndicatorAsView();
		indicator.setSelected(false);
		// The indicator's background picks a drawable by state. getCurrent gives the one for the
		// present state, and the cast requires it to be a plain colour.
		int unselected = ((ColorDrawable) indicator.getBackground().getCurrent()).getColor();
		indicator.setSelected(true);
		// The selected colour must differ from the unselected one.
		assertNotEquals(unselected, ((ColorDrawable) indicator.getBackground().getCurrent()).getColor());
		// Match counts for "drill", in tab order: 0 by part number, 1 by title, 3 by description.
		int[] counts = {0, 1, 3};
		for (int i = 0; i < 3; i++) {
			ListView list = tabs[i].findViewById(R.id.list);
			assertEquals(counts[i], list.getAdapter().getCount());
			// The no-results view shows exactly when a tab has no matches, and the list shows
			// exactly when it has some.
			assertEquals(counts[i] == 0, tabs[i].findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
			assertEquals(counts[i] != 0, list.getVisibility() == View.VISIBLE);
		}
		ListView titles = tabs[1].findViewById(R.id.list);
		assertEquals("Cordless Drill 18V", rowText(titles, 0, R.id.title));
		ListView descriptions = tabs[2].findViewById(R.id.list);
		// Description matches include products whose titles lack the word, such as the screw box
		// at position 2 and the sander at position 1.
		assertEquals("Wood Screw Box 500 pc", rowText(descriptions, 2, R.id.title));
		clickRow(descriptions, 1);
		waitForProduct("Random Orbital Sander");
	}

	/** Search: a "Search" extra searches at once; the part-number tab lists the matches. */
	@Test
	public void searchExtraSearchesAtStart() {
		// An extra under any key other than "Search" leaves the start screen as it is.
		launch(new Intent().putExtra("Other", "SP-SG"));
		assertTrue(screen() instanceof CategoryListFragment);
		launch(new Intent().putExtra("Search", "SP-SG"));
		waitForScreen(SearchFragment.class);
		ListView codes = waitForTabs()[0].findViewById(R.id.list);
		// Part-number matches for "SP-SG", in the order the app lists them: glasses, then gloves.
		assertEquals(2, codes.getAdapter().getCount());
		assertEquals("Safety Glasses", rowText(codes, 0, R.id.title));
		assertEquals("Leather Work Gloves", rowText(codes, 1, R.id.title));
	}

	/**
	 * A search reply with fewer than three lists shows the error view, not tabs. The reply is put
	 * in the SQL cache, where the fragment reads it before asking the server; the saved tab state,
	 * static in SearchFragment, is cleared first so an earlier test's search does not carry over.
	 */
	@Test
	public void searchReplyWithTwoListsShowsError() throws Exception {
		setStatic("mTabPositions", null);
		setStatic("mCurrentTab", -1);
		// An empty product list, used twice to make a search reply with two lists instead of
		// three.
		String list = "{\"type\":\"product_list\",\"count\":0,\"results\":[]}";
		CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
		// The cache key has to be the very URL the app builds for the query "short", or the
		// fragment would not find this reply.
		cache.insert(new UrlEncoder(UrlEncoder.UrlType.SEARCH).addSearchQuery("short").toString(),
				"{\"type\":\"search\",\"count\":2,\"results\":[" + list + "," + list + "]}", false);
		// Closed before launch, so the entry is written before the app reads the cache.
		cache.close();
		launch(new Intent().putExtra("Search", "short"));
		// The retry view may not exist until loading ends, hence the null check before isShown.
		waitFor("error view", () -> activity.findViewById(R.id.loading_view_error_retry) != null
				&& activity.findViewById(R.id.loading_view_error_retry).isShown());
		assertTrue(screen() instanceof SearchFragment);
	}

	/** Product screen, list and Clear All share one key: the product URL built by UrlEncoder. */
	@Test
	public void favoriteToggleKeyedByProductUrl() throws Exception {
		FavoriteCacheManager cache = new FavoriteCacheManager(RuntimeEnvironment.getApplication());
		// The shared key format: the mobile API URL with the product id as the product parameter.
		assertEquals("http://www.catalog.example/api/mobile?product=105", productUrl(105));
		assertNull(cache.getProductList());
		ProductNode drill = new ProductNode(new JSONObject().put("id", 105).put("title", "Cordless Drill 18V"));
		ProductNode saw = new ProductNode(new JSONObject().put("id", 107).put("title", "Table Saw"));
		// toggle returns true when it adds a favorite.
		assertTrue(cache.toggle(productUrl(105), 105, drill));
		assertTrue(cache.toggle(productUrl(107), 107, saw));
		assertTrue(cache.isFavorited(productUrl(105), 105));
		// A product never toggled is not favorited.
		assertFalse(cache.isFavorited(productUrl(106), 106));
		ArrayList<ProductNode> all = cache.getProductList();
		assertEquals(2, all.size());
		// getProductList returns products in the order they were added, rebuilt with title and id.
		assertEquals("Cordless Drill 18V", all.get(0).getTitle());
		assertEquals(105, all.get(0).getId());
		// A second toggle of the same key removes the favorite and returns false.
		assertFalse(cache.toggle(productUrl(105), 105, drill));
		assertFalse(cache.isFavorited(productUrl(105), 105));
		assertEquals(1, cache.getProductList().size());
		assertEquals("Table Saw", cache.getProductList().get(0).getTitle());
		cache.close();
	}

	private static void setStatic(String name, Object value) throws Exception {
		// The name must match a declared field of SearchFragment exactly, or getDeclaredField
		// throws and the test fails.
		Field field = SearchFragment.class.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver sets the static field; setAccessible allows this when the field is
		// private.
		field.set(null, value);
	}

	private static String productUrl(int id) {
		// The same builder the app uses, so URLs compare equal to the app's keys.
		return new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addProduct(id).toString();
	}

	private String rowText(AdapterView<?> list, int position, int id) {
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private void openPowerTools() {
		waitForScreen(CategoryListFragment.class);
		// Power Tools is row 2 of the category list, and its product list is expected to have 3
		// rows.
		clickRow(waitForRows(R.id.list, 3), 2);
		waitForScreen(ProductListFragment.class);
		waitForRows(R.id.list, 3);
	}

	private void waitForProduct(String title) {
		waitForScreen(ProductFragment.class);
		// Polls because the title is filled in only after the product has loaded, and the screen
		// class appears before that.
		waitFor(title, () -> title.equals(text(R.id.product_title)));
	}

	/** From the Power Tools list: opens the product at position, checks its favorite box, goes back. */
	private void markFavorite(int position, String title) {
		clickRow(waitForRows(R.id.list, 3), position);
		waitForProduct(title);
		CheckBox fav = view(R.id.product_fav);
		// Fails if the product is already a favorite, so callers must mark each product only once
		// per test.
		assertFalse(fav.isChecked());
		fav.performClick();
		assertTrue(fav.isChecked());
		activity.onBackPressed();
		idle();
		// Waits until the product list is back, so the next markFavorite finds its rows.
		waitForScreen(ProductListFragment.class);
	}

	/** Waits for the search tabs; returns each tab's content, in tab order, checking the tab names. */
	private View[] waitForTabs() {
		// Waits for the Description tab, the last of the three, so all three exist once it does.
		waitFor("search tabs", () -> shadowOf((TabHost) view(android.R.id.tabhost)).getSpecByTag("Description") != null);
		TabHost tabs = view(android.R.id.tabhost);
		String[] names = {"Product #", "Product", "Description"};
		View[] content = new View[3];
		for (int i = 0; i < 3; i++) {
			// Selecting each tab in turn leaves the Description tab selected when this returns.
			tabs.setCurrentTab(i);
			assertEquals(names[i], tabs.getCurrentTabTag());
			TabHost.TabSpec spec = shadowOf(tabs).getCurrentTabSpec();
			assertEquals(names[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_text)).getText().toString());
			// Each tab's content is found by the view id its spec names.
			content[i] = view(shadowOf(spec).getContentViewId());
		}
		return content;
	}

	/** The search item of the action bar's own menu. */
	private MenuItem searchItem() {
		// The item is searched on the toolbar's own menu, which is found by walking the window's
		// view tree.
		Toolbar bar = findToolbar(activity.getWindow().getDecorView());
		assertNotNull("action bar toolbar", bar);
		MenuItem item = bar.getMenu().findItem(MenuItemSearchAction.ID);
		assertNotNull("search item", item);
		return item;
	}

	private static Toolbar findToolbar(View v) {
		// Depth-first, children in index order: the first Toolbar met is returned, or null if the
		// tree has none.
		if (v instanceof Toolbar) {
			return (Toolbar) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Toolbar t = findToolbar(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
