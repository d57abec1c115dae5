/*
 * Runs checkout from shipping and payment through place order to the invoice against the test
 * store server, and checks the carrier list kept through ReferenceController. The checkout helper
 * logs in from the menu, adds products from the Power Tools list and presses Checkout, returning
 * once the carrier spinner has an adapter; each test goes on from there. Helpers render radio
 * groups and table rows as delimited strings, so one assertion can compare a whole row. Some tests
 * hold requests, recreate the activity or swap the AsyncTask executor to check late replies,
 * rebuilt screens and a lost server session.
 */
package com.telrevia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telrevia.common.ReferenceController;
import com.telrevia.entry.CarrierEntry;
import com.telrevia.entry.MyAblileneDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import storeserver.StoreServer;

/**
 * Shipping and payment, place order, invoice.
 */
public class CheckoutTest extends AppTestCase {

	/** Logs in from the menu, adds Power Tools' products at these rows from the list, checks out. */
	private void checkout(String user, String password, int... productRows) {
		launch();
		// The category list must be loaded before the menu is used.
		waitForRows(R.id.list, 3);
		selectMenu(R.id.menu_login);
		submitLogin(user, password);
		// A login from the menu lands on the cart, which already holds the user's server items.
		waitForScreen(ShoppingCartFragment.class);
		view(R.id.btn_continue_shopping).performClick();
		waitForScreen(CategoryListFragment.class);
		// Row 2 of the categories is Power Tools, as in CartLoginTest.
		clickRow(waitForRows(R.id.list, 3), 2);
		for (int i = 0; i < productRows.length; i++) {
			// Every product after the first is added from the list again, which means leaving the
			// cart first.
			if (i > 0) {
				view(R.id.btn_continue_shopping).performClick();
			}
			waitForScreen(ProductListFragment.class);
			row(waitForRows(R.id.list, 3), productRows[i]).findViewById(R.id.btn_add_to_cart).performClick();
			ShoppingCartFragment cart = waitForScreen(ShoppingCartFragment.class);
			// Waits until the cart's adapter exists and holds rows before the next product or
			// Checkout.
			waitFor("cart rows", () -> cart.adapter != null && cart.adapter.getCount() > 0);
		}
		view(R.id.btn_checkout_top).performClick();
		waitForCarriers();
	}

	private void waitForCarriers() {
		waitForScreen(ShippingAndPaymentFragment.class);
		// The spinner gets its adapter only once carriers have arrived.
		waitFor("carriers", () -> ((Spinner) view(R.id.spn_delivery)).getAdapter() != null);
	}

	private void check(int id, boolean checked) {
		assertEquals(checked, ((RadioButton) view(id)).isChecked());
	}

	private String radios() {
		RadioGroup group = view(R.id.radGroup);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rad = (RadioButton) group.getChildAt(i);
			// A checked button is marked with a leading *, and every text ends in ;, e.g. "*A;B;"
			// when the first of two is checked.
			sb.append(rad.isChecked() ? "*" : "").append(rad.getText()).append(";");
		}
		return sb.toString();
	}

	private void pickCarrier(int position) {
		((Spinner) view(R.id.spn_delivery)).setSelection(position);
		// Lets the selection listener run, which rebuilds the radio group for the picked carrier.
		idle();
	}

	private String row(int tableId, int row) {
		// Row 0 of the table is not an item, so item rows start at 1.
		ViewGroup r = (ViewGroup) ((TableLayout) view(tableId)).getChildAt(row);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < r.getChildCount(); i++) {
			sb.append(((TextView) r.getChildAt(i)).getText()).append("|");
		}
		return sb.toString();
	}

	private String latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Gives "title: message" of the latest alert dialog.
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	private void fillCard(String holder, String number, String cvv2) {
		((EditText) view(R.id.edt_card_holder_name)).setText(holder);
		((EditText) view(R.id.edt_card_number)).setText(number);
		((EditText) view(R.id.edt_cvv2)).setText(cvv2);
	}

	@Test
	public void shippingAndPaymentOffersCarriersPaymentAndAddresses() {
		checkout("mgarcia", "garcia456", 0);
		Spinner carriers = view(R.id.spn_delivery);
		// Three carriers come back; the first is selected and its first option is checked.
		assertEquals(3, carriers.getCount());
		assertEquals("UPS", carriers.getItemAtPosition(0));
		assertEquals("USPS", carriers.getItemAtPosition(2));
		assertEquals("*UPS Ground;UPS 2nd Day Air;UPS Next Day Air;", radios());
		assertEquals(3, ReferenceController.getCarrier(activity).size());
		// Picking another carrier replaces the options with its own, again with the first checked.
		pickCarrier(1);
		assertEquals("*FedEx Ground;FedEx Express Saver;", radios());
		((RadioGroup) view(R.id.radGroup)).getChildAt(1).performClick();

		// Credit card is the default; clicking the second row's container or either button keeps
		// the two choices exclusive.
		check(R.id.rad_credit_card, true);
		view(R.id.rel_radio2).performClick();
		check(R.id.rad_phone_in_card, true);
		check(R.id.rad_credit_card, false);
		view(R.id.rad_credit_card).performClick();
		check(R.id.rad_phone_in_card, false);
		view(R.id.rad_phone_in_card).performClick();
		check(R.id.rad_credit_card, false);

		assertEquals("742 Elm Avenue", text(R.id.billing_address));
		assertEquals("Suite 3", text(R.id.billing_address2));
		assertEquals("Austin", text(R.id.billing_city));
		assertEquals("Texas", text(R.id.billing_state));
		assertEquals("United States", text(R.id.billing_country));
		assertEquals("55 Warehouse Road", text(R.id.shipping_address));
		assertEquals(View.GONE, view(R.id.shipping_address2).getVisibility());
		assertEquals("Round Rock", text(R.id.shipping_city));
		assertEquals("78664", text(R.id.shipping_zipcode));

		// A round trip to the address screen must bring back the shipping screen with carriers
		// loaded.
		view(R.id.btn_shipping_address_modify).performClick();
		waitForScreen(RegisterFragment.class);
		activity.onBackPressed();
		waitForCarriers();

		// The chosen option (second of the second carrier) survived that round trip and carries
		// its $22.40 cost to place order.
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		assertEquals("FedEx Express Saver", text(R.id.deliver_value));
		assertEquals("$22.40", text(R.id.shipping_cost));
		assertEquals("Payment method: Phone in credit card information", text(R.id.payment_method));
	}

	@Test
	public void continueNeedsAShippingOptionOfThePickedCarrier() {
		checkout("mgarcia", "garcia456", 0);
		view(R.id.btn_shipping_address_modify).performClick();
		waitForScreen(RegisterFragment.class);
		// The kept carriers, read back on return: the second has no shipping options.
		ReferenceController.putCarrierString(activity, "[{\"carrierid\":\"1\",\"carriername\":\"UPS\",\"shippings\":"
				+ "[{\"shippingid\":\"11\",\"shippingname\":\"UPS Ground\",\"value\":\"12.50\"}]},"
				+ "{\"carrierid\":\"8\",\"carriername\":\"Pickup\",\"shippings\":[]}]");
		// Going back reads the kept carriers again, so the list just stored is what the screen
		// shows.
		activity.onBackPressed();
		waitForCarriers();
		assertEquals("*UPS Ground;", radios());
		pickCarrier(1);
		// A carrier with no options leaves the radio group empty, and Continue then stays on this
		// screen.
		assertEquals("", radios());
		view(R.id.btn_payment_continue).performClick();
		idle();
		assertTrue(screen() instanceof ShippingAndPaymentFragment);
		pickCarrier(0);
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		assertEquals("UPS Ground", text(R.id.deliver_value));
	}

	@Test
	public void placeOrderShowsCartTotalsCustomerAndCardForm() {
		// Adding the saw twice raises its quantity to 2 rather than adding a row, so the table
		// holds a header, the server's item and the saw.
		checkout("mgarcia", "garcia456", 2, 2);
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		assertEquals(3, ((TableLayout) view(R.id.tbl_product)).getChildCount());
		assertEquals("SP-SD-2002|Insulated Screwdriver Set|$27.00|1|$27.00|", row(R.id.tbl_product, 1));
		assertEquals("SP-PT-3003|Table Saw Pro 10 in|$1,012.50|2|$2,025.00|", row(R.id.tbl_product, 2));
		// 27.00 + 2,025.00 = $2,052.00; the default first option adds $12.50 for $2,064.50.
		assertEquals("$2,052.00", text(R.id.sub_total));
		assertEquals("$12.50", text(R.id.shipping_cost));
		assertEquals("$2,064.50", text(R.id.total));
		assertEquals("UPS Ground", text(R.id.deliver_value));
		assertEquals("Maria", text(R.id.first_name));
		assertEquals("Garcia Home Repair", text(R.id.company));
		assertEquals("742 Elm Avenue", text(R.id.address));
		assertEquals("55 Warehouse Road", text(R.id.address_s));
		assertEquals("Round Rock", text(R.id.city_s));
		assertEquals("Payment method: Credit Card", text(R.id.payment_method));
		assertEquals(View.VISIBLE, view(R.id.lin_credit_card_type).getVisibility());
		// The card type spinner appears for the credit card method.
		assertEquals(3, ((Spinner) view(R.id.spn_credit_card_type)).getCount());
		assertEquals("Maria Garcia", text(R.id.edt_card_holder_name));
		assertEquals(12, ((Spinner) view(R.id.month)).getCount());
		Spinner years = view(R.id.year);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The years run from the current year through ten years ahead, eleven entries in all.
		assertEquals(11, years.getCount());
		assertEquals(String.valueOf(year), years.getItemAtPosition(0));
		assertEquals(String.valueOf(year + 10), years.getItemAtPosition(10));

		view(R.id.cvv2_question).performClick();
		AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What is CVV2?", shadowOf(help).getTitle());
		assertTrue(help.isShowing());
		help.dismiss();

		fillCard("Maria Garcia", "4111111111111111", "123");
		// The order reply is held so it can arrive while the app is in the background.
		holdRequests("doOrder");
		view(R.id.btn_submit_order).performClick();
		// The reply comes while the app is in the background; the invoice shows on return.
		releaseRequestsInBackground();
		waitForScreen(InvoiceFragment.class);
		assertEquals("1001", text(R.id.order_id));
	}

	@Test
	public void orderReplyToAPlaceOrderScreenRebuiltMeanwhileIsDropped() {
		checkout("jsmith", "secret123", 0);
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		fillCard("John Smith", "4111111111111111", "123");
		holdRequests("doOrder");
		view(R.id.btn_submit_order).performClick();
		// The activity is rebuilt while the order request is held; its released reply must leave
		// the rebuilt place order screen in place.
		controller.recreate();
		activity = controller.get();
		releaseRequests();
		idle();
		waitForScreen(PlaceOrderFragment.class);
		// The card holder name typed before the rebuild is still shown.
		assertEquals("John Smith", text(R.id.edt_card_holder_name));
	}

	@Test
	public void invoiceShowsOrderCompanyItemsAndCustomerThenEmptiesCart() {
		// The third carrier and phone-in payment are picked for one product.
		checkout("jsmith", "secret123", 1);
		pickCarrier(2);
		view(R.id.rel_radio2).performClick();
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		((EditText) view(R.id.edt_note)).setText("Leave at the back door");
		view(R.id.btn_submit_order).performClick();
		waitForScreen(InvoiceFragment.class);
		assertTrue(breadcrumbs().endsWith("Invoice"));
		// The date has the form year-month-day hours:minutes.
		assertTrue(text(R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("1001", text(R.id.order_id));
		assertEquals("Pending", text(R.id.order_status));
		assertEquals("Phone in credit card information", text(R.id.payment_method));
		assertEquals("USPS Priority Mail", text(R.id.deliver_method));
		assertEquals("Sample Parts Co.", text(R.id.company_name));
		assertEquals("1200 Industrial Parkway, Portland\n97201, Oregon\nUnited States\n"
				+ "CALL US: 1-800-555-0199\nInternational: +1 503-555-0142\nFax: 503-555-0143\n"
				+ "Email: orders@example.com\n", text(R.id.company_data));
		assertEquals("Leave at the back door", text(R.id.edt_note));
		assertEquals("SP-PT-3002|Random Orbital Sander|$79.50|1|$79.50|", row(R.id.tbl_product, 1));
		assertEquals("$79.50", text(R.id.sub_total));
		// 79.50 + 8.95 = $88.45.
		assertEquals("$8.95", text(R.id.shipping_cost));
		assertEquals("$88.45", text(R.id.total));
		assertEquals("John", text(R.id.first_name));
		assertEquals("Smith", text(R.id.last_name));
		assertEquals("Springfield", text(R.id.city_s));

		// Rebuilt after a rotation, it shows the same items and totals, and sends no second order hits.
		controller.recreate();
		activity = controller.get();
		waitForScreen(InvoiceFragment.class);
		assertEquals("SP-PT-3002|Random Orbital Sander|$79.50|1|$79.50|", row(R.id.tbl_product, 1));
		assertEquals("$79.50", text(R.id.sub_total));
		assertEquals("$88.45", text(R.id.total));
		// Exactly one transaction log with the total 88.45 under tag GAv3 means the rebuilt
		// invoice logged nothing again.
		assertEquals(1, ShadowLog.getLogsForTag("GAv3").stream()
				.filter(log -> log.msg.contains("&t=transaction") && log.msg.contains("&tr=88.45")).count());

		view(R.id.btn_continue_shopping).performClick();
		waitForScreen(ProductListFragment.class);
		// After an order the local cart is empty.
		assertTrue(new MyAblileneDB(activity).getProductShoppingCart().isEmpty());
	}

	@Test
	public void carriersComeAfterLostSessionAreKeptAndRefusedOrderWarns() {
		AtomicInteger carrierRequests = new AtomicInteger();
		// Counts the shipping screen's carrier requests; as the first starts, the server forgets its
		// sessions and carts (the app keeps its cart).
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Only tasks sent from within doGetCarrier are counted; the first of them resets the
			// server, and every task still runs on the thread pool.
			if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> f.getMethodName().equals("doGetCarrier"))
					&& carrierRequests.incrementAndGet() == 1) {
				StoreServer.reset();
			}
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		checkout("jsmith", "secret123", 0);
		// The carriers arrive and are kept even though the server lost its sessions while the
		// request ran.
		assertEquals(1, carrierRequests.get());
		assertEquals("*UPS Ground;UPS 2nd Day Air;UPS Next Day Air;", radios());
		ArrayList<CarrierEntry> kept = ReferenceController.getCarrier(activity);
		assertEquals(3, kept.size());
		assertEquals("FedEx", kept.get(1).getCarrierName());
		// The kept list holds the costs as strings, e.g. "22.40" for the second carrier's second
		// option.
		assertEquals("22.40", kept.get(1).getShippings().get(1).getShippingCost());

		pickCarrier(1);
		((RadioGroup) view(R.id.radGroup)).getChildAt(1).performClick();
		view(R.id.btn_billing_address_modify).performClick();
		waitForScreen(RegisterFragment.class);
		activity.onBackPressed();
		waitForScreen(ShippingAndPaymentFragment.class);
		assertEquals(1, ((Spinner) view(R.id.spn_delivery)).getSelectedItemPosition());
		assertEquals("FedEx Ground;*FedEx Express Saver;", radios());
		// Returning from the address screen keeps the carrier and option picked and sends no new
		// carrier request.
		assertEquals(1, carrierRequests.get());

		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		fillCard("John Smith", "4111111111111111", "123");
		view(R.id.btn_submit_order).performClick();
		// The server's cart was emptied by the reset, so the order is refused with a warning
		// screen.
		WarningFragment warning = waitForScreen(WarningFragment.class);
		assertTrue(breadcrumbs().endsWith("Warning"));
		assertEquals("Your shopping cart is empty",
				((TextView) ((ViewGroup) warning.getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void placeOrderRefusesEmptyCardFieldsInOneMessageAndNavigates() {
		checkout("jsmith", "secret123", 0);
		view(R.id.btn_payment_continue).performClick();
		waitForScreen(PlaceOrderFragment.class);
		// A holder name of one space counts as empty, and all three messages come in one dialog in
		// field order.
		fillCard(" ", "", "");
		view(R.id.btn_submit_order).performClick();
		assertEquals("Warning: Card holder name must not be empty.\nCredit card number must not be empty.\n"
				+ "CVV2 must not be empty.\n", latestDialog());
		fillCard("John Smith", "4111111111111111", " ");
		view(R.id.btn_submit_order).performClick();
		// Only the still-empty field is reported, and the screen stays.
		assertEquals("Warning: CVV2 must not be empty.\n", latestDialog());
		idle();
		assertTrue(screen() instanceof PlaceOrderFragment);

		view(R.id.btn_billing_address_modify).performClick();
		waitForScreen(RegisterFragment.class);
		activity.onBackPressed();
		waitForScreen(PlaceOrderFragment.class);
		// Change payment method goes back to shipping and payment with carriers loaded.
		view(R.id.btn_change_payment_method).performClick();
		waitForCarriers();
		assertTrue(breadcrumbs().endsWith("Shipping & Payment"));
	}

	@Test
	public void keptCarrierListIsReadBackUpToAFaultyEntry() {
		launch();
		// Nothing is kept before carriers are first stored.
		assertTrue(ReferenceController.getCarrier(activity).isEmpty());
		// The stored list has an option without a value, a carrier without options, a bare number
		// and a carrier without a name.
		ReferenceController.putCarrierString(activity, "[{\"carrierid\":\"7\",\"carriername\":\"DHL\","
				+ "\"shippings\":[{\"shippingid\":\"71\",\"shippingname\":\"DHL Express\",\"value\":\"30.00\"},"
				+ "{\"shippingid\":\"72\",\"shippingname\":\"no value\"}]},"
				+ "{\"carrierid\":\"8\",\"carriername\":\"Pickup\"}, 5, {\"carrierid\":\"9\"}]");
		ArrayList<CarrierEntry> carriers = ReferenceController.getCarrier(activity);
		// Reading stops at the bare number, so the last carrier is not read, and the option
		// without a value is left out.
		assertEquals(2, carriers.size());
		assertEquals("DHL", carriers.get(0).getCarrierName());
		assertEquals(1, carriers.get(0).getShippings().size());
		assertEquals("DHL Express", carriers.get(0).getShippings().get(0).getShippingName());
		assertEquals("Pickup", carriers.get(1).getCarrierName());
		ReferenceController.putCarrierString(activity, "not json");
		// An unparsable string gives an empty list.
		assertTrue(ReferenceController.getCarrier(activity).isEmpty());
	}

	private String companyBlock(String json) {
		// commitNow builds the invoice's view at once, so its text can be read right after.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, InvoiceFragment.newInstance(json, "$5.00")).commitNow();
		return text(R.id.company_data);
	}

	@Test
	public void invoiceCompanyBlockJoinsOnlyThePartsGiven() {
		launch();
		// Address, zip code, state and country give "address", "zip, state" and "country" lines.
		assertEquals("1 Dock Rd\n97201, Oregon\nUSA\n", companyBlock(
				"{company_address:'1 Dock Rd',company_zipcode:'97201',company_state:'Oregon',company_country:'USA'}"));
		// A city joins the address line after a comma; with no state the zip line stands alone.
		assertEquals("1 Dock Rd, Portland\n97201\n", companyBlock(
				"{company_address:'1 Dock Rd',company_city:'Portland',company_zipcode:'97201'}"));
		// Without an address the city starts the first line.
		assertEquals("Portland\n97201, Oregon\n", companyBlock(
				"{company_city:'Portland',company_zipcode:'97201',company_state:'Oregon'}"));
		assertEquals("Oregon\nEmail: a@b.example\n", companyBlock("{company_state:'Oregon',company_email:'a@b.example'}"));
		// Text that is not JSON leaves the block empty.
		assertEquals("", companyBlock("not an order"));
	}
}
