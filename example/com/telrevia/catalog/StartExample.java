/*
 * Runs the app's start screen under Robolectric from the host side. The store server starts first
 * so that HomeActivity's catalog requests get answers. The activity is then built through its
 * start lifecycle, and the main looper is pumped until the category list shows. The title, the
 * breadcrumb trail and each row are printed, and the window is drawn into a PNG before the server
 * stops.
 */
package com.telrevia.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import storeserver.StoreServer;

/**
 * The start: does the host's part only. It starts the store server of stubs/, launches
 * HomeActivity as Android does, lets it load, prints what the screen shows and writes a screenshot
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		StoreServer.start();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = null;
		// Polls for up to 20 seconds. Each pass runs the tasks queued on the paused main looper,
		// where background replies land, then sleeps 10 ms. It exits once the list is visible with
		// an adapter; on timeout it goes on with whatever it found.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			list = (ListView) activity.findViewById(R.id.list);
			if (list != null && list.isShown() && list.getAdapter() != null) {
				break;
			}
		}
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Breadcrumbs: " + ((TextView) activity.findViewById(R.id.breadcrumbs)).getText());
		// The loop checks both the list and the adapter, so a load that timed out prints no rows
		// instead of failing.
		for (int x = 0; list != null && list.getAdapter() != null && x < list.getAdapter().getCount(); x++) {
			View row = list.getAdapter().getView(x, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.list_item_text)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view's laid-out size. NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		StoreServer.stop();
	}
}
