/*
 * Shows the user's saved billing and shipping address, lets the user pick a delivery carrier, one
 * of that carrier's shipping options and a payment type, then opens the order-placing screen with
 * those choices. Carriers come from ReferenceController's stored list or, when that is empty, from
 * a server request whose reply arrives in the handler. Either path ends in setupSpinner, which
 * fills the spinner and calls buildLayoutDeliver to create one radio button per shipping option.
 * The chosen carrier and option indexes are held in fields and mirrored to stored values under
 * CUR_CARRIER_INDEX and CUR_SHIPPING_INDEX, so a rebuilt view restores the same choice.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ReferenceController;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.Util;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.CarrierEntry;
import com.telrevia.entry.CountryEntry;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.ShippingEntry;
import com.telrevia.entry.UserInfo;

import java.util.ArrayList;

/**
 * Shipping and payment fragment
 */
public class ShippingAndPaymentFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ShippingAndPaymentFragment";
    MyAblileneDB db;
    /**
     * Payment choice, credit card by default; setValueRadioGroup copies it onto the two payment
     * radio buttons, and setupData reapplies it on every resume.
     */
    boolean isCreditCardSelected = true;
    ArrayList<CarrierEntry> carriers;
    /**
     * Keys under which the selected carrier index and shipping option index are stored through
     * ReferenceController.
     */
    public static final String CUR_CARRIER_INDEX = "CUR_CARRIER_INDEX";
    public static final String CUR_SHIPPING_INDEX = "CUR_SHIPPING_INDEX";

    ArrayList<CountryEntry> countryList;
    TextView address_s, address2_s, city_s, country_s,
            state_s, zipcode_s, address, address2, city, country, state, zipcode;
    Spinner spn_deliver;
    ArrayAdapter<String> adapterSpn;
    Button btnModify1, btnModify2, btnContinue;
    RadioButton radCreditCard, radPhoneInCard;
    RelativeLayout relRadio1, relRadio2;
    RadioGroup radGroup;
    /**
     * curCarrierSelect indexes carriers; curShippingSelected indexes that carrier's shipping list
     * and also equals the id of the matching radio button.
     */
    int curCarrierSelect, curShippingSelected;
    ServerDataController task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //clear old data for carriers and shippings
        ReferenceController.removeCarrierString(getActivity());
        // Both indexes are removed when the fragment is created, so a fresh fragment does not
        // inherit the selection of an earlier one.
        ReferenceController.removeValue(getActivity(), CUR_CARRIER_INDEX);
        ReferenceController.removeValue(getActivity(), CUR_SHIPPING_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the menu items below stay visible.
        super.setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_shipping_and_payment, null, false);
        address_s = (TextView) v.findViewById(R.id.shipping_address);
        address2_s = (TextView) v.findViewById(R.id.shipping_address2);
        city_s = (TextView) v.findViewById(R.id.shipping_city);
        country_s = (TextView) v.findViewById(R.id.shipping_country);
        state_s = (TextView) v.findViewById(R.id.shipping_state);
        zipcode_s = (TextView) v.findViewById(R.id.shipping_zipcode);
        address = (TextView) v.findViewById(R.id.billing_address);
        address2 = (TextView) v.findViewById(R.id.billing_address2);
        city = (TextView) v.findViewById(R.id.billing_city);
        country = (TextView) v.findViewById(R.id.billing_country);
        state = (TextView) v.findViewById(R.id.billing_state);
        zipcode = (TextView) v.findViewById(R.id.billing_zipcode);

        spn_deliver = (Spinner) v.findViewById(R.id.spn_delivery);

        btnModify1 = (Button) v.findViewById(R.id.btn_shipping_address_modify);
        btnModify2 = (Button) v.findViewById(R.id.btn_billing_address_modify);
        btnContinue = (Button) v.findViewById(R.id.btn_payment_continue);

        radCreditCard = (RadioButton) v.findViewById(R.id.rad_credit_card);
        radPhoneInCard = (RadioButton) v.findViewById(R.id.rad_phone_in_card);

        relRadio1 = (RelativeLayout) v.findViewById(R.id.rel_radio1);
        relRadio2 = (RelativeLayout) v.findViewById(R.id.rel_radio2);

        radGroup = (RadioGroup) v.findViewById(R.id.radGroup);

        // The row layouts and the radio buttons share onClick, so a tap anywhere on a payment row
        // selects that payment type.
        relRadio1.setOnClickListener(this);
        relRadio2.setOnClickListener(this);
        radCreditCard.setOnClickListener(this);
        radPhoneInCard.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        btnModify1.setOnClickListener(this);
        btnModify2.setOnClickListener(this);
        return v;
    }

    /**
     * Setup array for spinner and layout for radiobutton of carrier and shipping cost
     */
    public void setupSpinner() {
        // Restores the last stored selection; when the view is rebuilt, for example after
        // returning from the back stack, onActivityCreated runs doGetCarrier again and the user's
        // earlier carrier and option come back.
        curCarrierSelect = ReferenceController.getIntValue(getActivity(), CUR_CARRIER_INDEX);
        curShippingSelected = ReferenceController.getIntValue(getActivity(), CUR_SHIPPING_INDEX);
        if (carriers != null && !carriers.isEmpty()) {
            String[] entries = new String[carriers.size()];
            for (int i = 0; i < carriers.size(); i++) {
                entries[i] = carriers.get(i).getCarrierName();
            }
            adapterSpn = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, entries);
            adapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn_deliver.setAdapter(adapterSpn);

            // The selection is set before the listener is attached; when the spinner later reports
            // this same position, the inequality check in onItemSelected ignores it. For example,
            // with carrier 2 and option 1 restored, a report of position 2 keeps option 1 instead
            // of resetting it to 0.
            spn_deliver.setSelection(curCarrierSelect);
            spn_deliver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (curCarrierSelect != position) {
                        curCarrierSelect = position;
                        // A different carrier has a different shipping list, so the choice falls
                        // back to that list's first option.
                        curShippingSelected = 0;
                        buildLayoutDeliver();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The radio buttons are built at once for the restored carrier rather than waiting for
            // a spinner callback, which the check above would skip.
            buildLayoutDeliver();
        }

    }

    /**
     * Build layout of radio buttons
     */
    public void buildLayoutDeliver() {
        radGroup.removeAllViews();
        // The group keeps its checked id after its buttons are removed, so it is cleared too.
        radGroup.clearCheck();
        // Requires curCarrierSelect to be a valid index into carriers; both callers ensure the
        // list is non-empty first.
        ArrayList<ShippingEntry> shippings = carriers.get(curCarrierSelect).getShippings();
        if (shippings != null && !shippings.isEmpty()) {
            radGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < shippings.size(); i++) {
                RadioButton rad = new RadioButton(getActivity());
                // The id is the option's list index, 0 to size minus 1; onCheckedChanged and
                // collectDataAndContinue read it back as an index into getShippings.
                rad.setId(i);
                rad.setText(shippings.get(i).getShippingName());
                // If the stored option index is past the end of this list, no button is checked
                // and Continue does nothing until the user picks one.
                if (i == curShippingSelected) {
                    rad.setChecked(true);
                }
                rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The button being unchecked also fires this listener with false; only the
                        // newly checked one updates and stores the index.
                        if (isChecked) {
                            curShippingSelected = buttonView.getId();
                            ReferenceController.putIntValue(getActivity(), CUR_SHIPPING_INDEX, curShippingSelected);
                        }
                    }
                });
                radGroup.addView(rad);
            }
        } else {
            // A carrier without options hides the group, and because the check was cleared above,
            // getCheckedRadioButtonId returns -1, so Continue does nothing for this carrier.
            radGroup.setVisibility(View.GONE);
        }
        // Stored after every rebuild so that a later setupSpinner restores exactly this carrier
        // and option.
        ReferenceController.putIntValue(getActivity(), CUR_CARRIER_INDEX, curCarrierSelect);
        ReferenceController.putIntValue(getActivity(), CUR_SHIPPING_INDEX, curShippingSelected);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Carriers are loaded here rather than in onCreateView because the load and the request
        // both need getActivity.
        doGetCarrier();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so address changes made in the profile screen opened by the modify
        // buttons appear when the user comes back.
        setupData();
        super.onResume();
    }

    public void setupData() {
        // The database helper is created once and reused on later resumes.
        if (db == null) {
            db = new MyAblileneDB(this.getActivity());
        }
        UserInfo userInfo = db.getUserInfos();
        if (userInfo != null) {
            String address_sStr, address2_sStr, city_sStr, state_sStr, country_sStr, zipcode_sStr;

            address_sStr = userInfo.getAddress_s();
            address2_sStr = userInfo.getAddress2_s();
            city_sStr = userInfo.getCity_s();
            state_sStr = userInfo.getState_s_name();
            country_sStr = userInfo.getCountry_s_name();
            zipcode_sStr = userInfo.getZipCode_s();

            String addressStr, address2Str, cityStr, stateStr, countryStr, zipcodeStr;

            addressStr = userInfo.getAddress();
            address2Str = userInfo.getAddress2();
            cityStr = userInfo.getCity();
            stateStr = userInfo.getState_name();
            countryStr = userInfo.getCountry_name();
            zipcodeStr = userInfo.getZipCode();

            // Billing values fill both the billing and the shipping views; the shipping views
            // therefore show the billing address unless the user has a separate shipping address.
            if (addressStr != null && !addressStr.isEmpty()) {
                address.setText(addressStr);
                address_s.setText(addressStr);
            } else {
                address_s.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
            }

            if (address2Str != null && !address2Str.isEmpty()) {
                address2.setText(address2Str);
                address2_s.setText(address2Str);
            } else {
                address2_s.setVisibility(View.GONE);
                address2.setVisibility(View.GONE);
            }

            if (cityStr != null && !cityStr.isEmpty()) {
                city_s.setText(cityStr);
                city.setText(cityStr);
            } else {
                city_s.setVisibility(View.GONE);
                city.setVisibility(View.GONE);
            }

            if (stateStr != null && !stateStr.isEmpty()) {
                state_s.setText(stateStr);
                state.setText(stateStr);
            } else {
                state_s.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
            }

            if (countryStr != null && !countryStr.isEmpty()) {
                country_s.setText(countryStr);
                country.setText(countryStr);
            } else {
                country_s.setVisibility(View.GONE);
                country.setVisibility(View.GONE);
            }

            if (zipcodeStr != null && !zipcodeStr.isEmpty()) {
                zipcode_s.setText(zipcodeStr);
                zipcode.setText(zipcodeStr);
            } else {
                zipcode_s.setVisibility(View.GONE);
                zipcode.setVisibility(View.GONE);
            }

            // With a separate shipping address, the shipping views are overwritten and each one is
            // explicitly shown or hidden according to its own value.
            if (userInfo.isShippingDifferent()) {
                if (address_sStr != null && !address_sStr.isEmpty()) {
                    address_s.setText(address_sStr);
                    address_s.setVisibility(View.VISIBLE);
                } else {
                    address_s.setVisibility(View.GONE);
                }

                if (address2_sStr != null && !address2_sStr.isEmpty()) {
                    address2_s.setText(address2_sStr);
                    address2_s.setVisibility(View.VISIBLE);
                } else {
                    address2_s.setVisibility(View.GONE);
                }

                if (city_sStr != null && !city_sStr.isEmpty()) {
                    city_s.setText(city_sStr);
                    city_s.setVisibility(View.VISIBLE);
                } else {
                    city_s.setVisibility(View.GONE);
                }

                if (state_sStr != null && !state_sStr.isEmpty()) {
                    state_s.setText(state_sStr);
                    state_s.setVisibility(View.VISIBLE);
                } else {
                    state_s.setVisibility(View.GONE);
                }

                if (country_sStr != null && !country_sStr.isEmpty()) {
                    country_s.setText(country_sStr);
                    country_s.setVisibility(View.VISIBLE);
                } else {
                    country_s.setVisibility(View.GONE);
                }

                if (zipcode_sStr != null && !zipcode_sStr.isEmpty()) {
                    zipcode_s.setText(zipcode_sStr);
                    zipcode_s.setVisibility(View.VISIBLE);
                } else {
                    zipcode_s.setVisibility(View.GONE);
                }
            }
        }
        // Re-applies the payment choice, which is kept in a field rather than read from the radio
        // buttons.
        setValueRadioGroup();
    }

    /**
     * Set value for type of payment: credit card or phone in card
     */
    private void setValueRadioGroup() {

        // Both buttons are set explicitly so that exactly one payment type appears checked.
        radCreditCard.setChecked(isCreditCardSelected);
        radPhoneInCard.setChecked(!isCreditCardSelected);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // These items are removed from the menu while this screen is shown.
        menu.removeItem(R.id.menu_login);
        menu.removeItem(R.id.menu_profile_details);
        menu.removeItem(R.id.menu_shopping_cart);
        menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Get list carriers
     */
    private void doGetCarrier() {
        // The stored carrier list is used first; the server is asked only when none is stored.
        carriers = ReferenceController.getCarrier(getActivity());
        if (carriers != null && !carriers.isEmpty()) {
            setupSpinner();
            return;
        }
        WebserviceMess reqMessage = new WebserviceMess();
        // This id must match the handler's case, or the response is ignored.
        reqMessage.setMessId(DefMessage.MESS_ID_GET_CARRIER);
        reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
        ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
        // Shows a progress message with an empty title while the request runs.
        task.setProgressBar("", "Please wait");
        task.execute();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a WebserviceMess, and its id selects the branch below.
            WebserviceMess mess = (WebserviceMess) msg.obj;
            switch (mess.getMessId()) {
                case DefMessage.MESS_ID_GET_CARRIER:
                    // A reply that arrives after the fragment has left its activity is dropped,
                    // since toasts and getString need the activity.
                    if (getActivity() != null)
                        if (mess.getErrorCode() == Def.ERROR_CODE_OK) {
                            ResponseEntry resEntry = (ResponseEntry) mess.getData();
                            if (resEntry.getStatus().equalsIgnoreCase("ok")) {
                                // An empty or null list leaves the spinner unfilled, so Continue
                                // does nothing.
                                carriers = (ArrayList<CarrierEntry>) resEntry.getData();
                                if (carriers != null && !carriers.isEmpty()) {
                                    setupSpinner();
                                }
                            } else {
                                // An empty server message shows no toast; for the status
                                // "sess_time_out" a generic error string is shown instead of the
                                // server's text.
                                if (!resEntry.getMessage().equals(""))
                                    if (resEntry.getStatus()
                                            .equals("sess_time_out")) {
                                        ToastUtil.showMessage(
                                                getString(R.string.there_is_an_error),
                                                getActivity());
                                    } else
                                        ToastUtil.showMessage(
                                                resEntry.getMessage(), getActivity());
                            }
                        } else {
                            ToastUtil.showMessage("Connection fail",
                                    getActivity());
                        }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     *Collect all data and start place order fragment
     */
    public void collectDataAndContinue() {
        if (carriers != null && !carriers.isEmpty()) {
            // Nothing happens unless a shipping option is checked.
            if (radGroup.getCheckedRadioButtonId() != -1) {
                //credit card
                boolean isCreditMethod = radCreditCard.isChecked();
                //shipping cost
                double shippingCost = Util.convertCurrencyFromString(carriers.get(spn_deliver.getSelectedItemPosition()).getShippings().get(radGroup.getCheckedRadioButtonId()).getShippingCost());
                //shipping id
                int shippingId = Integer.parseInt(carriers.get(spn_deliver.getSelectedItemPosition()).getShippings().get(radGroup.getCheckedRadioButtonId()).getShippingId());
                //shipping name
                String shippingName = carriers.get(spn_deliver.getSelectedItemPosition()).getShippings().get(radGroup.getCheckedRadioButtonId()).getShippingName();

                //Start place order fragment
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = PlaceOrderFragment.newInstance(isCreditMethod, shippingId, shippingName, shippingCost);
                String title = getString(R.string.place_order);

                // The title doubles as the fragment tag, so a second tap while the order screen is
                // already added does not add it again.
                if (fm.findFragmentByTag(title) == null) {
                    ft.replace(R.id.container, fragment, title);
                    ft.addToBackStack(null);
                    ft.setBreadCrumbTitle(Html.fromHtml(title));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun for every click but committed only in the modify case; the other
        // cases leave it unused.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.btn_shipping_address_modify:
            case R.id.btn_billing_address_modify:
                // Both modify buttons open the same profile screen, passing this screen's title.
                Fragment fragment = RegisterFragment.newInstance(1, getString(R.string.shipping_and_payment));
                String title = getString(R.string.profile_details);

                if (fm.findFragmentByTag(title) == null) {
                    ft.replace(R.id.container, fragment, title);
                    ft.addToBackStack(null);
                    ft.setBreadCrumbTitle(Html.fromHtml(title));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
                break;
            case R.id.rel_radio1:
            case R.id.rad_credit_card:
                // The flag changes first, then both radio buttons are synced from it, so the row
                // and the radio button give the same result.
                isCreditCardSelected = true;
                setValueRadioGroup();
                break;
            case R.id.rel_radio2:
            case R.id.rad_phone_in_card:
                isCreditCardSelected = false;
                setValueRadioGroup();
                break;
            case R.id.btn_payment_continue:
                // Opens the order screen only when a carrier list exists and a shipping option is
                // checked.
                collectDataAndContinue();
                break;
            default:
                break;
        }
    }

}
