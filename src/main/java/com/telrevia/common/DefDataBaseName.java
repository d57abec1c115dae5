/*
 * Declares the database file name and the column and table name strings shared by code that builds
 * or queries that database. Fields in an interface are implicitly public, static and final, so the
 * modifiers written here add nothing. Any class can read them as DefDataBaseName.NAME, or by bare
 * name if it implements the interface.
 */
package com.telrevia.common;

public interface DefDataBaseName {

	static final String DATABASE_NAME="myAbiliene.db";

	/**
	 * Android's CursorAdapter requires a key column named _id, so a table read through such an
	 * adapter needs a column with exactly this name.
	 */
	static final String ID="_id";
	static final String USER_NAME="user_name";
	static final String FIRST_NAME="first_name";
	static final String LAST_NAME="last_name";
	static final String PASSWORLD="passworld";

	static final String EMAIL="email";
	static final String COMPANY="company";
	static final String ADDRESS="address";
	static final String ADDRESS2="address2";
	static final String CITY="city";
	static final String STATE="state";
	static final String STATE_NAME="state_name";
	static final String COUNTRY="country";
	static final String COUNTRY_NAME="country_name";
	static final String ZIPCODE="zipcode";
	static final String FAX="fax";
	static final String PHONE="phone";
	static final String TYPE="type";
	
	/**
	 * The _S columns repeat the address columns above under a second set of names, so one row can
	 * store a second address next to the first.
	 */
	static final String ADDRESS_S="address_s";
	static final String ADDRESS2_S="address2_s";
	static final String CITY_S="city_s";
	static final String STATE_S="state_s";
	static final String STATE_S_NAME="state_s_name";
	static final String COUNTRY_S="country_s";
	static final String COUNTRY_S_NAME="country_s_name";
	static final String ZIPCODE_S="zipcode_s";
	static final String SHIP_DIFFRENT_ADDRESS="ship_diffrent_address";
	static final String NEWSLETTER="newsletter";
	static final String AIM_COSTOMER_ID="aim_costomer_id";
	
	/**
	 * A single semicolon, available as a separator when text is built from these names.
	 */
	static final String SIMICOLON=";";
	
	static final String PRODUCT_ID="product_id";
	static final String TIME_DATE="time_date";
	static final String AVAIL="avail";
	static final String DISCOUNT_AVAIL="discount_avail";
	static final String FREE_SHIPPING="free_shipping";
	static final String FREE_TAX="free_tax";
	static final String SMALL_ITEM="small_item";
	static final String LIST_PRICE="list_price";
	static final String DESCRIPTION="description";
	static final String FULLDESCR="fulldescr";
	static final String TITLE="title";
	static final String IMAGE="image";
	static final String URL="url";
	static final String PRICE="price";
	static final String WIDTH="width";
	static final String HEIGHT="height";
	static final String LENGTH="length";
	static final String WEIGHT="weight";
	static final String RATING="rating";
	static final String WEBSITE="website";
	static final String PRODUCT_CODE="productcode";
	static final String QUANTITY="quantity";
	/**
	 * Unlike the names above, these two name tables rather than columns.
	 */
	static final String USER_TBL="user_tbl";
	static final String SHOPPING_TBL="shopping_tbl";
	
}
