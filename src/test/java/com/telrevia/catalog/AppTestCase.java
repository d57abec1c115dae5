/*
 * Sets up each Robolectric test with a running store server and launches HomeActivity, then offers
 * helpers that act on whatever fragment sits in the container. Asynchronous work is observed by
 * idling the main looper in a polling loop, so server replies from background threads get
 * delivered while the test waits. holdRequests and releaseRequests share the held list, which lets
 * a test delay chosen requests and deliver them later, for example while the activity is stopped.
 */
package com.telrevia.catalog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import storeserver.StoreServer;

/**
 * Drives HomeActivity as the host and a user would, against the store server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected HomeActivity activity;
	protected ActivityController<HomeActivity> controller;
	/** Requests held by holdRequests, not yet run. */
	protected final List<Runnable> held = new ArrayList<>();

	/**
	 * Runs before every test, so each test starts against a started and reset server with empty
	 * image-download maps.
	 */
	@Before
	public void startServer() throws Exception {
		StoreServer.start();
		StoreServer.reset();
		// UrlImageViewHelper keeps its pending downloads in static maps that outlive a test's
		// application: a download still running when an earlier test ended would keep its URL
		// pending, and no later view would get that image.
		for (String name : new String[] {"mPendingDownloads", "mPendingViews"}) {
			Field field = UrlImageViewHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	protected HomeActivity launch() {
		return launch(new Intent());
	}

	protected HomeActivity launch(Intent intent) {
		intent.setClassName("com.telrevia.catalog", HomeActivity.class.getName());
		// setup() takes the activity through create, start and resume, so its first screen has
		// been added by the time this returns.
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Server requests started from a method of this name wait until releaseRequests(). */
	protected void holdRequests(String method) {
		// The executor runs on the thread that calls execute, so the stack trace shows which
		// method started the task. Only the method name is compared, whatever its class.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> f.getMethodName().equals(method))) {
				held.add(task);
			} else {
				// All other tasks go to the real thread pool, as they would without the override.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
			}
		});
	}

	/** Stops holding, runs the held requests to their end; their replies then wait in the main looper. */
	protected void releaseRequests() {
		// The override is dropped first, so tasks started by the held ones are not held again. The
		// held tasks then run in start order on the test thread.
		ShadowPausedAsyncTask.overrideExecutor(null);
		while (!held.isEmpty()) {
			held.remove(0).run();
		}
	}

	/** Runs the held requests while the app is in the background, then brings it back. */
	protected void releaseRequestsInBackground() {
		// Saving state after stop means the replies arrive as they would after a real move to the
		// background.
		controller.pause().stop().saveInstanceState(new Bundle());
		releaseRequests();
		idle();
		controller.restart().resume();
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked after each idle and before the deadline, so a condition that
		// already holds returns after a single idle.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting for " + what);
			}
			try {
				// The sleep gives background threads time to finish their network work.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Waits until the screen in the container is of this type and has its view. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitForScreen(Class<T> type) {
		// The view must exist too, because a fragment can sit in the container before its view is
		// created.
		waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
		return (T) screen();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) screen().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String breadcrumbs() {
		return ((TextView) activity.findViewById(R.id.breadcrumbs)).getText().toString();
	}

	/** Waits for a list or grid of the current screen to show at least count rows. */
	protected <T extends AdapterView<?>> T waitForRows(int id, int count) {
		waitFor(count + " rows", () -> {
			// Every link is checked for null because the container may be between screens, and a
			// hidden list does not count.
			View v = screen() == null || screen().getView() == null ? null : screen().getView().findViewById(id);
			return v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null
					&& ((AdapterView<?>) v).getAdapter().getCount() >= count;
		});
		return view(id);
	}

	/** The row view at position, laid out by its adapter. */
	protected View row(AdapterView<?> list, int position) {
		// No convertView is passed, so the adapter builds a row separate from the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Fills the login screen's fields and taps Login. */
	protected void submitLogin(String user, String password) {
		waitForScreen(LoginFragment.class);
		((EditText) view(R.id.edt_username)).setText(user);
		((EditText) view(R.id.edt_password)).setText(password);
		view(R.id.btn_login).performClick();
		idle();
	}

	/** The options menu as the activity and its screens build it. */
	protected Menu menu() {
		// A new menu is built on each call, so it reflects the current screen's options.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Selects the menu item with this id, as a tap on it does. */
	protected void selectMenu(int id) {
		// The item comes from a freshly built menu, so only items the current screen offers can be
		// selected.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
		idle();
	}
}
