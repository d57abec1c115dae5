/*
 * Holds request URL templates and numeric message ids. URL and URL_ORDER each take one %s for the
 * action, and URL_COUNTRY takes none. HOW_ARE_SALE_URL takes two %s, filled in order: broker id
 * first, then property id.
 */
package com.telrevia.common;

public class DefMessage {

	public final static String URL="http://www.shopapi.example/testapi/user.php?app_key=YOUR_APP_KEY&version=v2&action=%s";
	public final static String URL_COUNTRY="http://www.shopapi.example/testapi/directory.php?app_key=YOUR_APP_KEY&version=v2";
	public final static String URL_ORDER="http://www.shopapi.example/testapi/order.php?app_key=YOUR_APP_KEY&version=v2&action=%s";
	public final static String HOW_ARE_SALE_URL="http://m.nordhus.example/#property(brokerid=%s&propertyid=%s)";
	
	/**
	 * Message ids run from 0 to 9 with no duplicates, so each one stands for one kind of request.
	 */
	public final static int MESS_ID_LOGIN=0;
	public final static int MESS_ID_LOGOUT=1;
	public final static int MESS_ID_CHANGE_PASS=2;
	public final static int MESS_ID_REGISTER=3;
	public final static int MESS_ID_GET_COUNTRY=4;
	public final static int MESS_ID_UPDATE_PROFILE=5;
	public final static int MESS_ID_ADD_TO_CART=6;
	public final static int MESS_ID_GET_SHOPPING_CART=7;
	public final static int MESS_ID_GET_CARRIER=8;
	public final static int MESS_ID_ORDER=9;

}
