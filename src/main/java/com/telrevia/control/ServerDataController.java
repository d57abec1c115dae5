/*
 * Runs one web-service request per instance on an Android background thread and returns the
 * outcome to a UI Handler. The request WebserviceMess's message id picks one of the do methods in
 * doInBackground. Each of those builds a JSON body, sends it with its own DefaultHttpClient, reads
 * the reply's status and message into a ResponseEntry and wraps it in a new WebserviceMess with
 * the same id. When the server status is "ok", several methods also update the local MyAblileneDB
 * store and ReferenceController values. onPreExecute can show a blocking progress dialog, and
 * onPostExecute posts the result to the handler under the request id.
 */
package com.telrevia.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.JsonParser;
import com.telrevia.common.ReferenceController;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.Util;
import com.telrevia.common.WebserviceMess;
import com.telrevia.entry.CarrierEntry;
import com.telrevia.entry.ChangePassEntry;
import com.telrevia.entry.CountryEntry;
import com.telrevia.entry.LoginEntry;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.OrderEntryRequest;
import com.telrevia.entry.UserInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask with no input parameters whose Object result is always a WebserviceMess built by one
 * of the do methods, or null when the message id is not handled.
 */
public class ServerDataController extends AsyncTask<Void, Void, Object>{
	/**
	 * Charset name used both to encode every request body and to decode every response body.
	 */
	public static final String UTF8 = "UTF-8";
	boolean isForceUpdate;
	/**
	 * Stays null unless setProgressBar was called before execute, which is why onPostExecute
	 * checks it before dismissing.
	 */
	private ProgressDialog progress = null;
	private String progressTitle;
	private String progressContent;
	/**
	 * May be null, in which case the result is computed but never delivered anywhere.
	 */
	private final Handler handler;
	/**
	 * Its message id both routes the call and is copied into every reply. Its data object is cast
	 * to a different type depending on that id.
	 */
	private final WebserviceMess reqMessage;
	protected final static String TAG = "ServerDataController";
	private final Context context;
	/**
	 * Boxed flag initialised to false in the constructor, so the unboxing in onPreExecute always
	 * sees a value.
	 */
	private Boolean showProgressBar;

	public ServerDataController(Context _mContext,Handler _parentHandler, WebserviceMess pReqMess) {
		this.context = _mContext;
		this.handler = _parentHandler;
		this.reqMessage = pReqMess;
		showProgressBar = false;
	}
	/**
	 * Turns the dialog on. It only has an effect when called before execute, because onPreExecute
	 * reads these fields once.
	 */
	public void setProgressBar(String _title, String _content) {
		this.showProgressBar=true;
		this.progressTitle=_title;
		this.progressContent=_content;
	}
	/**
	 * Same as the other overload, but resolves the content text from a string resource through the
	 * stored context.
	 */
	public void setProgressBar(String _title,int _resContentId) {
		this.showProgressBar=true;
		this.progressTitle=_title;
		this.progressContent = context.getString(_resContentId);
	}
	@Override
	protected void onPreExecute() {
		if (showProgressBar) {
			progress = new ProgressDialog(this.context);
			progress.setTitle(progressTitle);
			progress.setMessage(progressContent);
			progress.show();
			progress.setCancelable(false);
		}
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		WebserviceMess resMessage=null;
		// The request's message id selects the web service call
		switch (reqMessage.getMessId()) {
		case DefMessage.MESS_ID_LOGIN:
			resMessage = doLogin();
			break;
		case DefMessage.MESS_ID_LOGOUT:
			resMessage = doLogout();
			break;
		case DefMessage.MESS_ID_CHANGE_PASS:
			resMessage = doChangePass();
			break;
		case DefMessage.MESS_ID_REGISTER:
			// Registration and profile update share one builder; the boolean only switches the
			// server action between "register" and "update".
			resMessage = doRegister(false);
			break;
		case DefMessage.MESS_ID_GET_COUNTRY:
			resMessage = doGetCountry();
			break;
		case DefMessage.MESS_ID_UPDATE_PROFILE:
			resMessage = doRegister(true);
			break;
		case DefMessage.MESS_ID_ADD_TO_CART:
			resMessage = doAddToCart();
			break;
		case DefMessage.MESS_ID_GET_SHOPPING_CART:
			resMessage = doGetShoppingCart();
			break;
		case DefMessage.MESS_ID_GET_CARRIER:
			resMessage = doGetCarrier();
			break;
		case DefMessage.MESS_ID_ORDER:
			resMessage = doOrder();
			break;
		// An unknown id leaves the result null, and onPostExecute still forwards that null to the
		// handler.
		default:
			break;
		}
		return resMessage;
	}
	/**
	 * Logs in with the request's LoginEntry. The error code starts as Def.ERROR_CODE_FAIL and is
	 * replaced by the HTTP status only when a response arrives, so a network exception leaves
	 * FAIL. Status and message are read in separate try blocks, so a missing key in one does not
	 * lose the other. On a reply with userinfo, the user is stored locally.
	 */
	private WebserviceMess doLogin(){
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		LoginEntry entry = (LoginEntry) reqMessage.getData();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/user.php?app_key=YOUR_APP_KEY&version=v2&action=%s","login"));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonSend.put("username", entry.getUsername());
			jsonSend.put("password", entry.getPassword());
			// The device id serves as the session id here and in every other request, so the
			// server ties the session to the device rather than to a token from the reply.
			jsonSend.put("sessionId", Util.getDeviceID(context));
		} catch (JSONException e2) {
		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
					// getJSONObject throws when the key is absent, for example on a rejected
					// login. Control then jumps to the outer catch with status and message already
					// filled in, and no user is stored.
					JSONObject userInfoJson=jsonObj.getJSONObject("userinfo");
					if(userInfoJson!=null){
						UserInfo userInfo = new UserInfo();
						userInfo.setFirstName(userInfoJson.getString("firstname"));
						userInfo.setLastName(userInfoJson.getString("lastname"));
						userInfo.setCompany(userInfoJson.getString("company"));
						userInfo.setAddress(userInfoJson.getString("b_address"));
						userInfo.setAddress2(userInfoJson.getString("b_address_2"));
						userInfo.setCity(userInfoJson.getString("b_city"));
						userInfo.setState(userInfoJson.getString("b_state"));
						userInfo.setCountry(userInfoJson.getString("b_country"));
						userInfo.setZipCode(userInfoJson.getString("b_zipcode"));
						userInfo.setCountry_name(userInfoJson.getString("b_country_name"));
						userInfo.setState_name(userInfoJson.getString("b_state_name"));
						// Only "y" or "Y" give true; any other value, including an empty string,
						// means shipping uses the billing address.
						userInfo.setShippingDifferent(userInfoJson.getString("ship2diff").equalsIgnoreCase("y"));
						userInfo.setAddress_s(userInfoJson.getString("s_address"));
						userInfo.setAddress2_s(userInfoJson.getString("s_address_2"));
						userInfo.setCity_s(userInfoJson.getString("s_city"));
						userInfo.setState_s(userInfoJson.getString("s_state"));
						userInfo.setCountry_s(userInfoJson.getString("s_country"));
						userInfo.setZipCode_s(userInfoJson.getString("s_zipcode"));
						userInfo.setCountry_s_name(userInfoJson.getString("s_country_name"));
						userInfo.setState_s_name(userInfoJson.getString("s_state_name"));
						userInfo.setPhone(userInfoJson.getString("phone"));
						userInfo.setEmail(userInfoJson.getString("email"));
						userInfo.setFax(userInfoJson.getString("fax"));
						userInfo.setWebsite(userInfoJson.getString("url"));
						userInfo.setUserName(userInfoJson.getString("uname"));
						// The password is taken from the request rather than the reply, so the
						// stored record holds credentials that callLoginAgain can reuse later.
						userInfo.setPassword(entry.getPassword());
						resEntry.setData(userInfo);
						// Persists the user so that later requests can read the username and
						// password through getUserInfos.
						MyAblileneDB db = new MyAblileneDB(context);
						db.addAndUpdateUser(userInfo);
					}
				}
				Log.d(TAG,"doLogin json recieve = "+responseString);
			}
		} catch (Exception e) { if(e!=null)Log.d(TAG,e.toString()); }
		// The ResponseEntry is attached even when nothing was parsed, so callers always receive an
		// entry object for this id.
		res.setData(resEntry);
		return res;
	}
	/**
	 * Sends the old password under "password" and the new one under "newpassword". On an "ok"
	 * status, the stored user's password is replaced so that later automatic re-logins use the new
	 * one.
	 */
	private WebserviceMess doChangePass(){
		WebserviceMess res = new WebserviceMess();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		ChangePassEntry entry = (ChangePassEntry) reqMessage.getData();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/user.php?app_key=YOUR_APP_KEY&version=v2&action=%s","changePassword"));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		ResponseEntry resEntry = new ResponseEntry();
		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
			jsonSend.put("username", entry.getUsername());
			jsonSend.put("newpassword", entry.getNewPassword());
			jsonSend.put("password", entry.getOldPassword());
		} catch (JSONException e2) {
		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if (response != null) {
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(
						response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if (jsonObj != null) {
					try {
						resEntry.setStatus(jsonObj
								.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj
								.getString("message"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doForgetPass json recieve = "+responseString);
			}
		} catch (Exception e) { }
		res.setData(resEntry);
		// The status comparison ignores case, so "OK" and "ok" are treated alike. This is the same
		// test used after every request here.
		if(resEntry.getStatus().equalsIgnoreCase("ok")){
			MyAblileneDB db = new MyAblileneDB(context);
			UserInfo user = db.getUserInfos();
			// With no stored user, the server-side change still succeeds, but nothing is updated
			// locally.
			if(user!=null){
				user.setPassword(entry.getNewPassword());
				db.addAndUpdateUser(user);
			}
		}
		return res;
	}
	/**
	 * Logs the given user out on the server. On "ok", it wipes the local user, the shopping cart,
	 * the cached carrier list and the saved carrier and shipping indices.
	 */
	private WebserviceMess doLogout(){
		WebserviceMess res = new WebserviceMess();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		UserInfo entry = (UserInfo) reqMessage.getData();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/user.php?app_key=YOUR_APP_KEY&version=v2&action=%s","logout"));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		ResponseEntry resEntry = new ResponseEntry();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
			jsonSend.put("username", entry.getUserName());
		} catch (JSONException e2) {
		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if (response != null) {
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(
						response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if (jsonObj != null) {
					try {
						resEntry.setStatus(jsonObj
								.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj
								.getString("message"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doLogout json send = "+jsonSend.toString());
				Log.d(TAG,"doLogout json recieve = "+responseString);
			}
		} catch (Exception e) { }
		res.setData(resEntry);
		if(resEntry.getStatus().equalsIgnoreCase("ok")){
			MyAblileneDB db = new MyAblileneDB(context);
			// Clearing all of these together means no cart, carrier list or carrier choice carries
			// over to whoever logs in next.
			db.removeUser();
			db.removeAllShoppingCartItems();
			ReferenceController.removeCarrierString(context);
			ReferenceController.removeValue(context, "CUR_CARRIER_INDEX");
			ReferenceController.removeValue(context, "CUR_SHIPPING_INDEX");
		}
		return res;
	}
	
	/**
	 * Fetches the country list with a GET that carries no body. Unlike the other methods, the
	 * reply is a JSON array, and the data set on the result is the parsed ArrayList of
	 * CountryEntry rather than a ResponseEntry.
	 */
	private WebserviceMess doGetCountry(){
    	WebserviceMess res = new WebserviceMess();
    	res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httppost = new HttpGet("https://www.store.example/testapi/directory.php?app_key=YOUR_APP_KEY&version=v2");
		httppost.addHeader("Content-Type", "application/json");
		JSONArray jsonObj;
		try { 
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONArray(responseString);
				ArrayList<CountryEntry> data = JsonParser.parseCountry(jsonObj);
				res.setData(data);
				// After a successful parse, the error code is overwritten with Def.ERROR_CODE_OK
				// whatever HTTP status came back. If parsing throws, the code stays at the HTTP
				// status and no data is set.
				res.setErrorCode(Def.ERROR_CODE_OK);
				Log.d(TAG, responseString);
			}
		} catch (Exception e) { 
			Log.d(TAG,"exeption="+e.toString());
		}
		return res;
	}
	
	/**
	 * Fetches the delivery carriers. The "results" field is first kept as a raw JSON string, then
	 * turned into a list of CarrierEntry. On "sess_time_out", it tries a fresh login and fetches
	 * once more through callGetCarrier.
	 */
	private WebserviceMess doGetCarrier(){
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		DefaultHttpClient client = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();
		String action = "getListDelivery";
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/order.php?app_key=YOUR_APP_KEY&version=v2&action=%s", action));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
		} catch (JSONException e2) {
		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
					try {
						resEntry.setData(jsonObj.getString("results"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doGetCarrier json send = "+jsonSend.toString());
				Log.d(TAG,"doGetCarrier json recieve = "+responseString);
			}
		} catch (Exception e) { }
		
		if(resEntry.getStatus().equalsIgnoreCase("ok")){
			ArrayList<CarrierEntry> carriers = new ArrayList<CarrierEntry>();
			try {
				// The list replaces the raw string only after every element parses. If any element
				// fails, the data stays the raw string and nothing is cached.
				JSONArray arrJson = new JSONArray((String)resEntry.getData());
				for(int i=0;i<arrJson.length();i++) {
					CarrierEntry  entry = new CarrierEntry(arrJson.getJSONObject(i));
					carriers.add(entry);
				}
				if(!carriers.isEmpty()) {
					// The raw JSON string, not the parsed list, is cached, and only when it held
					// at least one carrier. An empty array leaves any earlier cache in place.
					ReferenceController.putCarrierString(context, (String)resEntry.getData());
				}
				// From here on the handler receives an ArrayList of CarrierEntry instead of the
				// string.
				resEntry.setData(carriers);
			} catch (Exception e) {
			}
		} else if(resEntry.getStatus().equalsIgnoreCase("sess_time_out")) {
			// Session expired: log in again and retry the request
			for(int i =0;i<2;i++) {
				String status = callLoginAgain();
				if(status.equals("ok")){
					res = callGetCarrier();	
					return res;
				}
			}
		}
		res.setData(resEntry);
		return res;
	}
	/**
	 * Logs in again with the stored username and password and returns only the server's status
	 * string. It returns "" when no user is stored, when the request fails, or when the HTTP code
	 * differs from Def.ERROR_CODE_OK. Unlike doLogin, it does not rewrite the stored user.
	 */
	private String callLoginAgain() {
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/user.php?app_key=YOUR_APP_KEY&version=v2&action=%s","login"));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		MyAblileneDB db = new MyAblileneDB(context);
		String status = "";
		
		UserInfo userInfo = db.getUserInfos();
		if(userInfo==null) return "";
	
		try {
			jsonSend.put("username", userInfo.getUserName());
			jsonSend.put("password", userInfo.getPassword());
			jsonSend.put("sessionId", Util.getDeviceID(context));
		} catch (JSONException e2) {
		}
		int statusCode = Def.ERROR_CODE_FAIL;
		try { 
			DefaultHttpClient client = new DefaultHttpClient();
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				statusCode = response.getStatusLine().getStatusCode();
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						status = jsonObj.getString("status");
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"callLoginAgain json recieve = "+responseString);
			}
		} catch (Exception e) {
		}

		// The HTTP check comes last, so a body saying "ok" under a non-OK HTTP code still yields
		// "".
		if(statusCode!=Def.ERROR_CODE_OK) return "";
		return status;
	}
	/**
	 * Repeats doGetCarrier's request, parsing and caching but has no session-timeout branch, so
	 * the retry after a re-login cannot loop back into itself.
	 */
	private WebserviceMess callGetCarrier(){
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		DefaultHttpClient client = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();
		String action = "getListDelivery";
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/order.php?app_key=YOUR_APP_KEY&version=v2&action=%s", action));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
		} catch (JSONException e2) {
		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
					try {
						resEntry.setData(jsonObj.getString("results"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"callGetCarrier json send = "+jsonSend.toString());
				Log.d(TAG,"callGetCarrier json recieve = "+responseString);
			}
		} catch (Exception e) { }
		
		if(resEntry.getStatus().equalsIgnoreCase("ok")){
			ArrayList<CarrierEntry> carriers = new ArrayList<CarrierEntry>();
			try {
				JSONArray arrJson = new JSONArray((String)resEntry.getData());
				for(int i=0;i<arrJson.length();i++) {
					CarrierEntry  entry = new CarrierEntry(arrJson.getJSONObject(i));
					carriers.add(entry);
				}
				if(!carriers.isEmpty()) {
					ReferenceController.putCarrierString(context, (String)resEntry.getData());
				}
				resEntry.setData(carriers);
			} catch (Exception e) {
			}
		}
		res.setData(resEntry);
		return res;
	}
	/**
	 * Places the order for the locally stored user, using the payment method and ShippingEntry
	 * from the request's OrderEntryRequest. The "results" field is passed back unparsed as a
	 * string inside the ResponseEntry, and no local state changes.
	 */
	private WebserviceMess doOrder() {
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		
		OrderEntryRequest orderEntry = (OrderEntryRequest) reqMessage.getData();
		MyAblileneDB db = new MyAblileneDB(context);
		UserInfo userInfo = db.getUserInfos();
		DefaultHttpClient client = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();
		String action = "saveOrder";
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/order.php?app_key=YOUR_APP_KEY&version=v2&action=%s", action));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		
		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
			jsonSend.put("userName", userInfo.getUserName());
			jsonSend.put("paymentid", orderEntry.getPaymentMethod());
			// The shipping id, name and cost all come from the same ShippingEntry the caller
			// selected.
			jsonSend.put("shippingid", orderEntry.getShippingEntry().getShippingId());
			jsonSend.put("shippingname", orderEntry.getShippingEntry().getShippingName());
			jsonSend.put("shippingprice", orderEntry.getShippingEntry().getShippingCost());
			
			// Payment method "23" carries the credit card details
			if(orderEntry.getPaymentMethod().equals("23")) {
				jsonSend.put("card_type", orderEntry.getCreditCartType());
				jsonSend.put("card_name", orderEntry.getCartHolderName());
				jsonSend.put("card_number", orderEntry.getCreditCardNumber());
				jsonSend.put("card_expire_Month", orderEntry.getMonth());
				jsonSend.put("card_expire_Year", orderEntry.getYear());
				jsonSend.put("card_cvv2", orderEntry.getCvv2());
			}
			// Notes are always sent, whether or not card fields were added above.
			jsonSend.put("Customer_Notes", orderEntry.getNote());
		} catch (JSONException e1) {
		}
		
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
					try {
						resEntry.setData(jsonObj.getString("results"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doOrder json recieve = "+responseString);
			}
		} catch (Exception e) { }
		res.setData(resEntry);
		return res;
	}
	/**
	 * Builds the full profile payload for either registration or update. On "ok", it stores the
	 * submitted UserInfo locally as the current user and drops the cached carrier list and the
	 * saved carrier and shipping indices.
	 */
	private WebserviceMess doRegister(boolean isUpdate) {
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		UserInfo entry = (UserInfo) reqMessage.getData();
		DefaultHttpClient client = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();
		String action = "register";
		if(isUpdate) action = "update";
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/user.php?app_key=YOUR_APP_KEY&version=v2&action=%s",action));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
			// A period is appended to the getSex value, so a value "Mr" is sent as "Mr.".
			jsonSend.put("title", entry.getSex()+".");
			jsonSend.put("firstname", entry.getFirstName());
			jsonSend.put("lastname", entry.getLastName());
			jsonSend.put("company", entry.getCompany());
			jsonSend.put("b_address", entry.getAddress());
			jsonSend.put("b_address_2", entry.getAddress2());
			jsonSend.put("b_city", entry.getCity());
			jsonSend.put("b_state", entry.getState());
			jsonSend.put("b_country", entry.getCountry());
			jsonSend.put("b_zipcode", entry.getZipCode());
			
			jsonSend.put("s_address", entry.getAddress_s());
			jsonSend.put("s_address_2", entry.getAddress2_s());
			jsonSend.put("s_city", entry.getCity_s());
			jsonSend.put("s_state", entry.getState_s());
			jsonSend.put("s_country", entry.getCountry_s());
			jsonSend.put("s_zipcode", entry.getZipCode_s());
			// Sends "Y" or "N", the same key that doLogin reads back and tests case-insensitively.
			if(entry.isShippingDifferent()) jsonSend.put("ship2diff","Y");
			else jsonSend.put("ship2diff","N");
			
			jsonSend.put("phone", entry.getPhone());
			jsonSend.put("email", entry.getEmail());
			jsonSend.put("fax", entry.getFax());
			jsonSend.put("url", entry.getWebsite());
			jsonSend.put("uname", entry.getUserName());
			
			// The single password is sent under both passwd1 and passwd2, so the two fields always
			// match.
			jsonSend.put("passwd1", entry.getPassword());
			jsonSend.put("passwd2", entry.getPassword());
			
			// The boolean newsletter choice goes to the server as 1 or 0.
			int newletter = 0;
			if(entry.isNewsLetter()) newletter = 1;
			jsonSend.put("subscription", newletter);
		} catch (JSONException e1) {

		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doRegister json recieve = "+responseString);
			}
		} catch (Exception e) { }
		res.setData(resEntry);
		if(resEntry.getStatus().equalsIgnoreCase("ok")){
			MyAblileneDB db = new MyAblileneDB(context);
			// The stored record is the entry the caller submitted, including its password, so
			// callLoginAgain can use it without a separate login.
			db.addAndUpdateUser(entry);
			
			ReferenceController.removeCarrierString(context);
			ReferenceController.removeValue(context, "CUR_CARRIER_INDEX");
			ReferenceController.removeValue(context, "CUR_SHIPPING_INDEX");

		}
		return res;
	}
	/**
	 * Sends the whole cart to the server, one JSON object per product, with the displayed price
	 * converted through Util.convertCurrencyFromString. On "ok", the local cart is replaced by the
	 * same list, so both sides hold identical contents; the server's reply data is not used.
	 */
	private WebserviceMess doAddToCart() {
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		
		// Unchecked cast: callers must put an ArrayList of ProductNodeShoppingCart into the
		// request for this id.
		ArrayList<ProductNodeShoppingCart> listItems = (ArrayList<ProductNodeShoppingCart>) reqMessage.getData();
		DefaultHttpClient client = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();
		String action = "updateCart";
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/order.php?app_key=YOUR_APP_KEY&version=v2&action=%s", action));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		MyAblileneDB db = new MyAblileneDB(context);
		// The username sent with the cart comes from the stored user, not from the request.
		UserInfo userInfo = db.getUserInfos();

		try {
			for(ProductNodeShoppingCart product : listItems) {
				 JSONObject json = new JSONObject();
				 json.put("id", product.getId());
				 json.put("productCode", product.getProductCode());
				 json.put("quantity", product.getQuantity());
				 json.put("price", Util.convertCurrencyFromString(product.getProductPrice()));
				 jsonArray.put(json);
			}
			
			jsonSend.put("sessionId", Util.getDeviceID(context));
			jsonSend.put("username", userInfo.getUserName());
			jsonSend.put("listItems", jsonArray);
		} catch (JSONException e1) {
		}
		
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doAddToCart json send = "+jsonSend.toString());
				Log.d(TAG,"doAddToCart json recieve = "+responseString);
			}
		} catch (Exception e) { }
		res.setData(resEntry);
		if(resEntry.getStatus().equalsIgnoreCase("ok")) {
			db.deleteThenAddShoppingProduct(listItems);
		}
		return res;
	}
	/**
	 * Downloads the server's cart for the stored user and, on "ok", replaces the local cart with
	 * it. The ResponseEntry handed back still holds the raw "results" JSON string; the parsed list
	 * is only written to the database.
	 */
	private WebserviceMess doGetShoppingCart() {
		WebserviceMess res = new WebserviceMess();
		ResponseEntry resEntry = new ResponseEntry();
		res.setMessId(reqMessage.getMessId());
		res.setErrorCode(Def.ERROR_CODE_FAIL);
		
		DefaultHttpClient client = new DefaultHttpClient();
		JSONObject jsonObj = new JSONObject();
		String action = "getCart";
		HttpPost httppost = new HttpPost(String.format("https://www.store.example/testapi/order.php?app_key=YOUR_APP_KEY&version=v2&action=%s", action));
		httppost.addHeader("Content-Type", "application/json");
		JSONObject jsonSend = new JSONObject();
		MyAblileneDB db = new MyAblileneDB(context);
		UserInfo userInfo = db.getUserInfos();

		try {
			jsonSend.put("sessionId", Util.getDeviceID(context));
			jsonSend.put("username", userInfo.getUserName());
		} catch (JSONException e1) {
		}
		try { 
			httppost.setEntity(new StringEntity(jsonSend.toString(), UTF8));
			HttpResponse response = client.execute(httppost);
			if(response!=null){
				res.setErrorCode(response.getStatusLine().getStatusCode());
				String responseString = EntityUtils.toString(response.getEntity(), UTF8);
				jsonObj = new JSONObject(responseString);
				if(jsonObj!=null){
					try {
						resEntry.setStatus(jsonObj.getString("status"));
					} catch (Exception e) {
					}
					try {
						resEntry.setMessage(jsonObj.getString("message"));
					} catch (Exception e) {
					}
					try {
						resEntry.setData(jsonObj.getString("results"));
					} catch (Exception e) {
					}
				}
				Log.d(TAG,"doGetShoppingCart json send = "+jsonSend.toString());
				Log.d(TAG,"doGetShoppingCart json recieve = "+responseString);
			}
		} catch (Exception e) { }
		res.setData(resEntry);
		if(resEntry.getStatus().equalsIgnoreCase("ok")) {
			 ArrayList<ProductNodeShoppingCart> listItems = new ArrayList<ProductNodeShoppingCart>();
			try {
				JSONArray arrJson = new JSONArray((String)resEntry.getData());
				for(int i=0;i<arrJson.length();i++) {
					ProductNodeShoppingCart  product = new ProductNodeShoppingCart(arrJson.getJSONObject(i));
					listItems.add(product);
				}
				// The local cart is replaced only after every item parses, so a malformed element
				// leaves the old cart intact. An empty array clears the local cart.
				db.deleteThenAddShoppingProduct(listItems);
			} catch (Exception e) {
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (handler != null) {
			Message lResponseMess = handler.obtainMessage(reqMessage.getMessId());
	
			lResponseMess.obj = result;
			lResponseMess.sendToTarget();
		}
		if (progress != null)
			progress.dismiss();
	}
}
