/*
 * Shows a form that either registers a new account or edits the stored one, chosen by the mode
 * argument. Creating the fragment starts a country-list request. The reply reaches handler, which
 * fills countryList (falling back to a list from assets) and only then calls setupDataLayout. In
 * edit mode setupDataLayout copies the locally stored user into the fields and turns its stored
 * country and state codes into list positions. The billing and shipping addresses each keep a
 * country index and a state index into countryList; the picker dialogs change them and
 * displayCountryStateSpinner shows them. Submitting validates the fields, builds a UserInfo and
 * sends a register or profile-update request, whose reply returns to the same handler.
 */
package com.telrevia.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.Util;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.CountryEntry;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.StateEntry;
import com.telrevia.entry.UserInfo;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

/**
 * Every click is routed to onClick and told apart by view id; each server reply is told apart in
 * handler by message id.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "RegisterFragment";
	public static final int REGISTER_MODE = 0;
	public static final int EDIT_MODE = 1;
	/**
	 * Argument key for REGISTER_MODE or EDIT_MODE; onCreate uses REGISTER_MODE when the key is
	 * absent.
	 */
	public static final String MODE = "MODE";
	/**
	 * Argument key for a caller tag. Any non-empty value gives the submit button its checkout
	 * label, and after a successful submit the back stack is popped instead of staying on the
	 * form.
	 */
	public static final String FROM = "FROM";
	
	EditText firstName,lastName,company,ami_customer_id,address,address2,city,
			address_s,address2_s,city_s,phone,email,fax,
			website,username,password,confirmPassword, zipCode, zipCode_s;
	CheckBox newsLetter;
	TextView state_label, state_value, country_label, country_value,
			state_label_s, state_value_s, country_label_s, country_value_s;
	LinearLayout lin_state, lin_country, lin_state_s, lin_country_s, fra_shipping_address;
	Button btnSubmit, btnChangePass;
	CheckBox ship_different;
		
	/**
	 * Starts from the arguments but can change: a successful registration with no caller tag
	 * switches it to EDIT_MODE.
	 */
	int mode;
	String from;
	/**
	 * Codes start empty, so in register mode calcCountryIndexAndStateIndex skips the lookup and no
	 * country is preselected.
	 */
	String stateCode="", stateCode_s="";
	String countryCode="", countryCode_s="";
	/**
	 * -1 means no country is chosen. onClick then does not open the state picker, and
	 * displayCountryStateSpinner leaves that address's labels untouched.
	 */
	int countryIndex=-1;
	int countryIndex_s=-1;
	/**
	 * Positions within the chosen country's state list. They are reset to 0, the first state,
	 * whenever a different country is picked.
	 */
	int stateIndex=0,stateIndex_s=0;
	
	/**
	 * Null until the country reply arrives. After that it holds the server list or the asset
	 * fallback, and every index field points into it.
	 */
	ArrayList<CountryEntry> countryList;
	
	MyAblileneDB db;
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view named "Register" to the analytics tracker each time the fragment
		// starts.
		HomeActivity.getGaTracker().send(MapBuilder
			    .createAppView()
			    .set("&cd", "Register")
			    .build());
		
	}
	/**
	 * Mode and caller tag travel as fragment arguments, so onCreate reads them back even when the
	 * system recreates the fragment.
	 */
	public static RegisterFragment newInstance(int mode, String from){
		RegisterFragment f = new RegisterFragment();
		Bundle b = new Bundle();
		b.putInt(MODE, mode);
		b.putString(FROM, from);
		f.setArguments(b);
		
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt(MODE, REGISTER_MODE);
			from = args.getString(FROM);
		}
		// Normalising null to "" lets the later from.equals("") checks run without a null test.
		from=(from==null?"":from);
		// The request starts before the view exists. Its reply goes through setupDataLayout, which
		// fills the form only when getView() is non-null.
		doGetCountry();
		if(db==null){
			db = new MyAblileneDB(getActivity());
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Enables onCreateOptionsMenu, which strips this screen's unwanted menu items.
		super.setHasOptionsMenu(true);
		
		View v = inflater.inflate(R.layout.fragment_register, null, false);
		
		firstName = (EditText) v.findViewById(R.id.edt_first_name);
		lastName=  (EditText) v.findViewById(R.id.edt_last_name);
		company = (EditText) v.findViewById(R.id.edt_company);
		ami_customer_id = (EditText) v.findViewById(R.id.edt_ami_customer_id);
		address = (EditText) v.findViewById(R.id.edt_address);
		address2 = (EditText) v.findViewById(R.id.edt_address2);
		city = (EditText) v.findViewById(R.id.edt_city);
		lin_state = (LinearLayout) v.findViewById(R.id.lin_state);
		lin_state_s = (LinearLayout) v.findViewById(R.id.lin_state_s);
		lin_country = (LinearLayout) v.findViewById(R.id.lin_country);
		lin_country_s = (LinearLayout) v.findViewById(R.id.lin_country_s);
		state_label = (TextView) v.findViewById(R.id.txt_state_label);
		state_label_s = (TextView) v.findViewById(R.id.txt_state_label_s);
		state_value = (TextView) v.findViewById(R.id.txt_state_value);
		state_value_s = (TextView) v.findViewById(R.id.txt_state_value_s);
		country_label =(TextView)  v.findViewById(R.id.txt_country_label);
		country_label_s =(TextView)  v.findViewById(R.id.txt_country_label_s);
		country_value =(TextView)  v.findViewById(R.id.txt_country_value);
		country_value_s =(TextView)  v.findViewById(R.id.txt_country_value_s);
		zipCode = (EditText)v.findViewById(R.id.edt_zip_code);
		address_s = (EditText) v.findViewById(R.id.edt_address_s);
		address2_s = (EditText) v.findViewById(R.id.edt_address2_s);
		city_s = (EditText) v.findViewById(R.id.edt_city_s);
		zipCode_s = (EditText)v.findViewById(R.id.edt_zip_code_s);
		fra_shipping_address = (LinearLayout) v.findViewById(R.id.fra_shipping_address);
		ship_different = (CheckBox) v.findViewById(R.id.chkbox_ship_differnt_address);
		phone = (EditText) v.findViewById(R.id.edt_phone);
		email = (EditText) v.findViewById(R.id.edt_email);
		fax = (EditText) v.findViewById(R.id.edt_fax);
		website = (EditText) v.findViewById(R.id.edt_website);
		username = (EditText) v.findViewById(R.id.edt_username);
		password = (EditText) v.findViewById(R.id.edt_password);
		confirmPassword = (EditText) v.findViewById(R.id.edt_confir_password);
		newsLetter = (CheckBox) v.findViewById(R.id.chkbox_yes);
		btnChangePass = (Button) v.findViewById(R.id.btn_change_pass);
		btnSubmit = (Button) v.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnChangePass.setOnClickListener(this);
		
		lin_country.setOnClickListener(this);
		lin_state.setOnClickListener(this);
		lin_country_s.setOnClickListener(this);
		lin_state_s.setOnClickListener(this);
		
		// Only toggles visibility. checkValid and doSubmit read ship_different.isChecked()
		// themselves to decide whether shipping fields count.
		ship_different.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					fra_shipping_address.setVisibility(View.VISIBLE);
				}else{
					fra_shipping_address.setVisibility(View.GONE);
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Runs after countryList is loaded. In edit mode it loads the stored user into the fields and
	 * resolves the stored codes to indexes. It then writes the matching country and state names
	 * back into the local record.
	 */
	private void setupDataLayout(int mode){
		
		// Guards against a country reply that arrives before onCreateView or after the view is
		// gone.
		if(getView()!=null){
			if(mode==EDIT_MODE){
				UserInfo userInfo = db.getUserInfos();
				firstName.setText(userInfo.getFirstName());
				lastName.setText(userInfo.getLastName());
				company.setText(userInfo.getCompany());
				ami_customer_id.setText(userInfo.getAimCustomerId());
				address.setText(userInfo.getAddress());
				address2.setText(userInfo.getAddress2());
				city.setText(userInfo.getCity());
				// Only the codes are kept here; they become indexes below, once countryList is
				// available.
				countryCode = userInfo.getCountry();
				stateCode = userInfo.getState();
				zipCode.setText(userInfo.getZipCode());
				
				ship_different.setChecked(userInfo.isShippingDifferent());
				// Shipping fields and codes are loaded only when the stored user has the
				// different-shipping flag set; otherwise the shipping codes stay empty.
				if(ship_different.isChecked()){
					fra_shipping_address.setVisibility(View.VISIBLE);
					address_s.setText(userInfo.getAddress_s());
					address2_s.setText(userInfo.getAddress2_s());
					city_s.setText(userInfo.getCity_s());
					zipCode_s.setText(userInfo.getZipCode_s());
					countryCode_s = userInfo.getCountry_s();
					stateCode_s = userInfo.getState_s();
				}
				
				phone.setText(userInfo.getPhone());
				email.setText(userInfo.getEmail());
				fax.setText(userInfo.getFax());
				website.setText(userInfo.getWebsite());
				username.setText(userInfo.getUserName());
				newsLetter.setChecked(userInfo.isNewsLetter());
				// The stored password is copied into the hidden, disabled field, so doSubmit sends
				// it unchanged with a profile update. Changing it is left to ChangePassFragment
				// through btnChangePass.
				password.setText(userInfo.getPassword());
				password.setVisibility(View.GONE);
				confirmPassword.setVisibility(View.GONE);
				password.setEnabled(false);
				confirmPassword.setEnabled(false);
				username.setEnabled(false);
				
				btnChangePass.setVisibility(View.VISIBLE);
			}
			
			// Example: if countryCode matches the entry at position 3, countryIndex becomes 3.
			// stateIndex becomes the position of the matching state code, or stays 0 when none
			// matches.
			calcCountryIndexAndStateIndex(countryCode,stateCode,false);
			calcCountryIndexAndStateIndex(countryCode_s,stateCode_s,true);
			displayCountryStateSpinner();
			
			// The user is read again and saved with the display names taken from countryList, so
			// the local record holds names as well as codes.
			if(mode==EDIT_MODE){
				UserInfo userInfo = db.getUserInfos();
				if(countryIndex>-1){
					userInfo.setCountry_name(countryList.get(countryIndex).getCountryName());
					ArrayList<StateEntry> states = countryList.get(countryIndex).getStates();
					if(states!=null && !states.isEmpty()){
						userInfo.setState_name(states.get(stateIndex).getStateName());
					}
				}
				if(ship_different.isChecked()){
					if(countryIndex_s>-1){
						userInfo.setCountry_s_name(countryList.get(countryIndex_s).getCountryName());
						ArrayList<StateEntry> states = countryList.get(countryIndex_s).getStates();
						if(states!=null && !states.isEmpty()){
							userInfo.setState_s_name(states.get(stateIndex_s).getStateName());
						}
					}
				}
				db.addAndUpdateUser(userInfo);
			}
			// A non-empty caller tag means the form is part of a checkout flow, so the button is
			// relabelled.
			if(!from.equals("")){
				btnSubmit.setText(getString(R.string.submit_and_checkout));
			}
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes the login, profile, cart and search items from the activity's menu while this
		// form is shown.
		menu.removeItem(R.id.menu_login);
		menu.removeItem(R.id.menu_profile_details);
		menu.removeItem(R.id.menu_shopping_cart);
		menu.removeItem(BaseFragmentActivity.MENU_SEARCH_ID);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but committed only in the change-password case.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		// doSubmit runs only when checkValid passes; otherwise checkValid has already shown the
		// collected warnings.
		case R.id.btn_submit:
			if(checkValid()){
				doSubmit();
			}
			break;
			
		case R.id.lin_country: showSelectDialogCountry(false); break;
		case R.id.lin_state: 
			// With no country chosen there is no state list to pick from, so the click is ignored.
			if(countryIndex>-1){
				showSelectDialogState(countryList.get(countryIndex),false); 
			}
			break;
		case R.id.lin_country_s: showSelectDialogCountry(true); break;
		case R.id.lin_state_s:
			if(countryIndex_s>-1){
				showSelectDialogState(countryList.get(countryIndex_s),true);
			}
			break;
		case R.id.btn_change_pass:
			Fragment fragment = new ChangePassFragment();
			String title = getString(R.string.change_pass);
			// The localized title doubles as the fragment tag, so a second tap does not stack
			// another ChangePassFragment. The current back-stack entry is popped before the
			// replace is added.
			if (fm.findFragmentByTag(title) == null) {
				fm.popBackStack();
				ft.replace(R.id.container, fragment, title);
				ft.addToBackStack(null);
				ft.setBreadCrumbTitle(Html.fromHtml(title));
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The error code starts as FAIL. The handler treats any code other than Def.ERROR_CODE_OK as
	 * failure and then falls back to the asset list.
	 */
	private void doGetCountry(){
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(DefMessage.MESS_ID_GET_COUNTRY);
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		// Shows a progress message while the request runs.
		task.setProgressBar("", "Please wait");
		task.execute();
	}
	
	/**
	 * The same builder serves both modes; only the message id differs, so the handler shares one
	 * reply path for both.
	 */
	private void doSubmit(){
		WebserviceMess reqMessage = new WebserviceMess();
		if(mode==REGISTER_MODE){
			reqMessage.setMessId(DefMessage.MESS_ID_REGISTER);
		}else{
			reqMessage.setMessId(DefMessage.MESS_ID_UPDATE_PROFILE);
		}
		
		UserInfo userInfo = new UserInfo();
		// The title is always "Mr"; the form has no field for it.
		userInfo.setSex("Mr");
		userInfo.setFirstName(firstName.getText().toString().trim());
		userInfo.setLastName(lastName.getText().toString().trim());
		userInfo.setCompany(company.getText().toString().trim());
		userInfo.setAimCustomerId(ami_customer_id.getText().toString().trim());
		userInfo.setAddress(address.getText().toString().trim());
		userInfo.setAddress2(address2.getText().toString().trim());
		userInfo.setCity(city.getText().toString().trim());
		// Codes are refreshed from the current indexes. When countryIndex is -1, the previously
		// loaded codes (empty in register mode) are sent as they are.
		if(countryIndex>-1){
			countryCode = countryList.get(countryIndex).getCountryCode();
			userInfo.setCountry_name(countryList.get(countryIndex).getCountryName());
			ArrayList<StateEntry> states = countryList.get(countryIndex).getStates();
			if(states!=null && !states.isEmpty()){
				// For a country with no states, stateCode keeps its earlier value and no state
				// name is set.
				stateCode = states.get(stateIndex).getStateCode();
				userInfo.setState_name(states.get(stateIndex).getStateName());
			}
		}
		userInfo.setState(stateCode);
		userInfo.setCountry(countryCode);
		userInfo.setZipCode(zipCode.getText().toString().trim());
		
		// When unchecked, the shipping fields are left unset on the new UserInfo and only the flag
		// is sent as false.
		if(ship_different.isChecked()){
			userInfo.setAddress_s(address_s.getText().toString().trim());
			userInfo.setAddress2_s(address2_s.getText().toString().trim());
			userInfo.setCity_s(city_s.getText().toString().trim());
			if(countryIndex_s>-1){
				countryCode_s = countryList.get(countryIndex_s).getCountryCode();
				userInfo.setCountry_s_name(countryList.get(countryIndex_s).getCountryName());
				ArrayList<StateEntry> states = countryList.get(countryIndex_s).getStates();
				if(states!=null && !states.isEmpty()){
					stateCode_s = states.get(stateIndex_s).getStateCode();
					userInfo.setState_s_name(states.get(stateIndex_s).getStateName());
				}
			}
			userInfo.setState_s(stateCode_s);
			userInfo.setCountry_s(countryCode_s);
			userInfo.setZipCode_s(zipCode_s.getText().toString().trim());
			userInfo.setShippingDifferent(true);
		}else{
			userInfo.setShippingDifferent(false);
		}
		userInfo.setPhone(phone.getText().toString().trim());
		userInfo.setEmail(email.getText().toString().trim());
		userInfo.setFax(fax.getText().toString().trim());
		userInfo.setWebsite(website.getText().toString().trim());
		userInfo.setUserName(username.getText().toString().trim());
		// In edit mode this field is hidden and disabled and holds the stored password.
		userInfo.setPassword(password.getText().toString().trim());
		userInfo.setNewsLetter(newsLetter.isChecked());
		
		reqMessage.setData(userInfo);
		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		ServerDataController task = new ServerDataController(getActivity(), handler, reqMessage);
		task.setProgressBar("", "Please wait");
		task.execute();
	}
	
	/**
	 * Checks every rule instead of stopping at the first failure. It appends one line per problem
	 * and shows them together in a single warning.
	 */
	private boolean checkValid(){
		boolean result = true;
		String strFirtName = firstName.getText().toString().trim();
		String strLastName = lastName.getText().toString().trim();
		String strAddress = address.getText().toString().trim();
		String strCity = city.getText().toString().trim();
		String strZipcode = zipCode.getText().toString().trim();
		String strPhone = phone.getText().toString().trim();
		String strEmail = email.getText().toString().trim();
		String strAddress_s = address_s.getText().toString().trim();
		String strCity_s = city_s.getText().toString().trim();
		String strZipcode_s = zipCode_s.getText().toString().trim();
		
		String strUserName = username.getText().toString().trim();
		String strPassWord = password.getText().toString().trim();
		String strConfirmPassword = confirmPassword.getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		
			if(strFirtName.equals("")){
				sb.append(getString(R.string.validate_empty, "First name")+"\n");
				result=false;
			}
			if(strLastName.equals("")){
				sb.append(getString(R.string.validate_empty, "Last name")+"\n");
				result=false;
			}
			if(strAddress.equals("")){
				sb.append(getString(R.string.validate_empty, "Address")+"\n");
				result=false;
			}
			if(strCity.equals("")){
				sb.append(getString(R.string.validate_empty, "City")+"\n");
				result=false;
			}
			if(strZipcode.equals("")){
				sb.append(getString(R.string.validate_empty, "Zip/Postal code")+"\n");
				result=false;
			}else if(strZipcode.length() < 5){
				sb.append(getString(R.string.zip_code_lenght)+"\n");
				result=false;
			}
			// Shipping fields are required only when the shipping frame is in use.
			if(ship_different.isChecked()){	
			
				if(strAddress_s.equals("")){
					sb.append(getString(R.string.validate_empty, "Shipping Address")+"\n");
					result=false;
				}
				if(strCity_s.equals("")){
					sb.append(getString(R.string.validate_empty, "Shipping City")+"\n");
					result=false;
				}
				if(strZipcode_s.equals("")){
					sb.append(getString(R.string.validate_empty, "Shipping Zip/Postal code")+"\n");
					result=false;
				}
				else if(strZipcode_s.length() < 5){
					sb.append(getString(R.string.zip_code_lenght)+"\n");
					result=false;
				}
			}
			if(strPhone.equals("")){
				sb.append(getString(R.string.validate_empty, "Phone")+"\n");
				result=false;
			}
			if(strEmail.equals("")){
				sb.append(getString(R.string.validate_empty, "E-mail")+"\n");
				result=false;
			}else if(!Util.isCheckEmail(strEmail)){
				sb.append(getString(R.string.email_format_invalid)+"\n");
				result=false;
			}
			
			
			// Username and password are checked only when registering, because edit mode hides and
			// disables those fields.
			if(mode==REGISTER_MODE){
				if(strUserName.equals("")){
					sb.append(getString(R.string.validate_empty, "Username")+"\n");
					result=false;
				}
				
				if(strPassWord.length() < 6){
					sb.append(getString(R.string.password_lenght)+"\n");
					result=false;
				}
				// The mismatch is reported only when no other rule failed. For example, a password
				// "abc" with confirmation "xyz" shows the length warning but not the mismatch.
				if(result){
					if(!strPassWord.equals(strConfirmPassword)){
						sb.append(getString(R.string.password_is_not_match)+"\n");
						result=false;
					}
				}
			}
			
			if(!result){
				ToastUtil.showMessage("Warning", sb.toString(), getActivity());
			}
		return result;
	}
	/**
	 * The current index preselects the dialog row; -1 preselects none. Picking a different country
	 * resets that address's state to the first entry, while picking the same one keeps the state.
	 */
	private void showSelectDialogCountry(final boolean isShipping){
		// Assumes the country reply has already set countryList.
		String[] countries = createCountryData(countryList);
		final int i;
		if(isShipping){
			i=countryIndex_s;
		}else{
			i=countryIndex;
		}
		// With an empty list no dialog is shown.
		if(countries !=null && countries.length>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select Country");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setSingleChoiceItems(countries, i, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        // i is the index captured when the dialog opened, so it is compared with the
			        // tapped row to detect a real change.
			        if(i!=item){
			        	if(isShipping){
			        		countryIndex_s=item;
			        		stateIndex_s=0;
			        	}else{
			        		countryIndex=item;
			        		stateIndex=0;
			        	}
			        }
			        dialog.dismiss();
			        // Refreshes the labels of both addresses, even though only one index changed.
			        displayCountryStateSpinner();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * Works like the country picker but only updates the state index of the chosen address.
	 * Nothing appears for a country without states.
	 */
	private void showSelectDialogState(final CountryEntry country, final boolean isShipping){
		String[] states = createStateData(country);
		final int i;
		if(isShipping){
			i=stateIndex_s;
		}else{
			i=stateIndex;
		}
		if(states !=null && states.length>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select State");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setSingleChoiceItems(states, i, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        if(i!=item){
			        	if(isShipping){
			        		stateIndex_s=item;        		
			        	}else{        		
			        		stateIndex=item;
			        	}
			        }
			        dialog.dismiss();
			        displayCountryStateSpinner();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * Dialog rows follow list order, so a row number is also an index into countryList.
	 */
	private String[] createCountryData(ArrayList<CountryEntry> countries){
		String[] result = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			result[i] = countries.get(i).getCountryName();
		}
		return result;
	}
	/**
	 * Row numbers are likewise indexes into the country's state list, matching stateIndex and
	 * stateIndex_s.
	 */
	private String[] createStateData(CountryEntry country){
		ArrayList<StateEntry> states = country.getStates();
		String[] result = new String[states.size()];
		for (int i = 0; i < states.size(); i++) {
			result[i] = states.get(i).getStateName();
		}
		return result;
	}
	
	/**
	 * Updates the labels from the four indexes. A country with an empty state list clears the
	 * state label, and an address with no chosen country keeps its old labels.
	 */
	private void displayCountryStateSpinner(){
		if(countryIndex!=-1){
			country_value.setText(countryList.get(countryIndex).getCountryName());
			ArrayList<StateEntry> states = countryList.get(countryIndex).getStates();
			if(!states.isEmpty()){
				state_value.setText(states.get(stateIndex).getStateName());
			}else {
				state_value.setText("");
			}
		}
		if(countryIndex_s!=-1){
			country_value_s.setText(countryList.get(countryIndex_s).getCountryName());
			ArrayList<StateEntry> states_s = countryList.get(countryIndex_s).getStates();
			if(!states_s.isEmpty()){
				state_value_s.setText(states_s.get(stateIndex_s).getStateName());
			}else {
				state_value_s.setText("");
			}
		}
	}
	
	/**
	 * Finds the first country whose code matches c_code (ignoring case) and stores its position in
	 * the billing or shipping index. It then searches that country's states for s_code the same
	 * way. An empty c_code changes nothing. A code with no match leaves the indexes as they were.
	 */
	private void calcCountryIndexAndStateIndex(String c_code, String s_code, boolean isShipping){
		if(!c_code.equals("")){
			for (int i = 0; i < countryList.size(); i++) {
				CountryEntry countryEntry = countryList.get(i);
				if(countryEntry.getCountryCode().equalsIgnoreCase(c_code)){
					if(!isShipping){
						countryIndex = i;
					}else{
						countryIndex_s = i;
					}
					
					// An empty state code leaves the state index at its earlier value, 0 unless
					// changed before.
					if(!s_code.equals("")){
						ArrayList<StateEntry> states = countryEntry.getStates();
						for (int j = 0; j < states.size(); j++) {
							StateEntry state = states.get(j);
							if(state.getStateCode().equalsIgnoreCase(s_code)){
								if(!isShipping){
									stateIndex = j;
								}else{
									stateIndex_s = j;
								}
								
								break;
							}
						}
					}
					break;
				}
			}
			// Refreshes the labels after each lookup; setupDataLayout refreshes them once more
			// after both lookups.
			displayCountryStateSpinner();
		}
	}
	
	/**
	 * Created on the thread that builds the fragment, so results are handled on that thread. It
	 * dispatches on the same message id that was sent: the country list, register or profile
	 * edit. An error code of 200 means the call succeeded.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			switch(mess.getMessId()){
			// country list request
			case DefMessage.MESS_ID_GET_COUNTRY:
				// A server list replaces countryList only when it is non-empty.
				if(mess.getErrorCode() == Def.ERROR_CODE_OK){
					ArrayList<CountryEntry> data = (ArrayList<CountryEntry>)mess.getData();
					if(data!=null && !data.isEmpty()){
						countryList = data;
					}
				}
				// The asset list is loaded only when no list exists yet, so a failed or empty
				// reply still leaves a usable list.
				if(countryList==null){
					countryList = Util.getCountryCodeFromAssest(getActivity());
				}
				// The form is set up after every country reply, successful or not, because the
				// fallback guarantees a list.
				setupDataLayout(mode);
				break;
			// register / edit profile requests
			case DefMessage.MESS_ID_REGISTER:
			case DefMessage.MESS_ID_UPDATE_PROFILE:
				
					if(mess.getErrorCode() == Def.ERROR_CODE_OK){
						ResponseEntry resEntry = (ResponseEntry) mess.getData();
						// The transport succeeded; the response status, compared without case,
						// decides whether the server accepted the data.
						if(resEntry.getStatus().equalsIgnoreCase("ok")){
							// Inside a checkout flow the form closes by popping the back stack and
							// returns to the caller.
							if(!from.equals("")){
								FragmentManager fm = getActivity().getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								fm.popBackStack();
								ft.commit();
							}else{
								ToastUtil.showToast("Success", getActivity());
								// After registering, the form switches to edit mode and reloads
								// from db.getUserInfos(), which hides the password fields and
								// shows btnChangePass. A profile update stays in edit mode and is
								// not reloaded.
								if(mode==REGISTER_MODE){
									mode=EDIT_MODE;
									setupDataLayout(mode);
								}
							}
														
						}else{
							// A rejection with an empty message shows nothing.
							if(!resEntry.getMessage().equals("")){
								ToastUtil.showMessage(resEntry.getMessage(), getActivity());
							}
						}
					}else{
						// Every non-OK error code gives the same generic message, whether it came
						// from the register or the update request.
						ToastUtil.showMessage("Connection fail", getActivity());
					}
				break;

			default:
				break;
			}
		}
	};
	
	
}
