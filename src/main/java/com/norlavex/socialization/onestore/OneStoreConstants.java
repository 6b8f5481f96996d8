/*
 * Name of the SQLite table and its columns that OneStoreDBHelper builds its schema from; in that
 * schema orderId and txid together form the primary key.
 */
package com.norlavex.socialization.onestore;

public class OneStoreConstants {

	public static final String TABLE_NAME_INFO = "OneStore";

	public static final String FIELD_TXID = "txid";
	public static final String FIELD_RECEIPT = "receipt";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_ORDER_ID = "orderId";
	public static final String FIELD_APP_ID = "appId";
	public static final String FIELD_SANDBOX = "sandbox";
	public static final String FIELD_EXTRA_1 = "extra_1";
	public static final String FIELD_EXTRA_2 = "extra_2";
	public static final String FIELD_EXTRA_3 = "extra_3";
	public static final String FIELD_EXTRA_4 = "extra_4";
	public static final String FIELD_EXTRA_5 = "extra_5";

}
