package com.telrevia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Jobs 1-5: start, browse, product list, product, full-screen images.
 */
public class BrowseTest extends AppTestCase {

	@Test
	public void startShowsCategoriesWithPromotionsFirst() {
		launch();
		assertEquals("Categories", breadcrumbs());
		ListView list = waitForRows(R.id.list, 2);
		assertEquals("Promotions", ((TextView) row(list, 0).findViewById(R.id.list_item_text)).getText().toString());
		assertEquals("Hand Tools", ((TextView) row(list, 1).findViewById(R.id.list_item_text)).getText().toString());
		assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Abilene"));
	}
}
