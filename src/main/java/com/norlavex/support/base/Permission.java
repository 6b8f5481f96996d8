/*
 * Assigns an int code to each Android permission named in the trailing comments, with the runtime
 * permissions first and then the two special ones. The codes run consecutively from 32201 to 32227
 * with no gaps or duplicates, so subtracting 32201 gives a permission's position in this list. The
 * separate Constants.CODE_REQUEST_PERMISSON value, 86868, lies outside this range.
 */
package com.norlavex.support.base;

public class Permission {
    /*Runtime*/
    public static final int RUNTIME_READ_CALENDAR		            = 32201;	/*Permission.READ_CALENDAR*/
    public static final int RUNTIME_WRITE_CALENDAR			        = 32202;	/*Permission.WRITE_CALENDAR*/
    public static final int RUNTIME_CAMERA					        = 32203;	/*Permission.CAMERA*/
    public static final int RUNTIME_READ_CONTACTS			        = 32204;	/*Permission.READ_CONTACTS*/
    public static final int RUNTIME_WRITE_CONTACTS			        = 32205;	/*Permission.WRITE_CONTACTS*/
    public static final int RUNTIME_GET_ACCOUNTS			        = 32206;	/*Permission.GET_ACCOUNTS*/
    public static final int RUNTIME_ACCESS_FINE_LOCATION	        = 32207;	/*Permission.ACCESS_FINE_LOCATION*/
    public static final int RUNTIME_ACCESS_COARSE_LOCATION	        = 32208;	/*Permission.ACCESS_COARSE_LOCATION*/
    public static final int RUNTIME_RECORD_AUDIO			        = 32209;	/*Permission.RECORD_AUDIO*/
    public static final int RUNTIME_READ_PHONE_STATE                = 32210;	/*Permission.READ_PHONE_STATE*/
    public static final int RUNTIME_CALL_PHONE				        = 32211;	/*Permission.CALL_PHONE*/
    public static final int RUNTIME_READ_CALL_LOG			        = 32212;	/*Permission.READ_CALL_LOG*/
    public static final int RUNTIME_WRITE_CALL_LOG			        = 32213;	/*Permission.WRITE_CALL_LOG*/
    public static final int RUNTIME_ADD_VOICEMAIL			        = 32214;	/*Permission.ADD_VOICEMAIL*/
    public static final int RUNTIME_USE_SIP					        = 32215;	/*Permission.USE_SIP*/
    public static final int RUNTIME_PROCESS_OUTGOING_CALLS	        = 32216;	/*Permission.PROCESS_OUTGOING_CALLS*/
    public static final int RUNTIME_BODY_SENSORS			        = 32217;	/*Permission.BODY_SENSORS*/
    public static final int RUNTIME_SEND_SMS				        = 32218;	/*Permission.SEND_SMS*/
    public static final int RUNTIME_RECEIVE_SMS				        = 32219;	/*Permission.RECEIVE_SMS*/
    public static final int RUNTIME_READ_SMS				        = 32220;	/*Permission.READ_SMS*/
    public static final int RUNTIME_RECEIVE_WAP_PUSH		        = 32221;	/*Permission.RECEIVE_WAP_PUSH*/
    public static final int RUNTIME_RECEIVE_MMS				        = 32222;	/*Permission.RECEIVE_MMS*/
    public static final int RUNTIME_READ_CELL_BROADCASTS	        = 32223;	/*Permission.READ_CELL_BROADCASTS*/
    public static final int RUNTIME_READ_EXTERNAL_STORAGE	        = 32224;	/*Permission.READ_EXTERNAL_STORAGE*/
    public static final int RUNTIME_WRITE_EXTERNAL_STORAGE	        = 32225;	/*Permission.WRITE_EXTERNAL_STORAGE*/
    /*Special*/
    public static final int SPECIAL_SYSTEM_ALERT_WINDOW             = 32226;    /*Permission.SYSTEM_ALERT_WINDOW*/
    public static final int SPECIAL_WRITE_SETTINGS                  = 32227;    /*Permission.WRITE_SETTINGS*/
}
