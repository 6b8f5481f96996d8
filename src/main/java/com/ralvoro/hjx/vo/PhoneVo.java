/*
 * Plain holder of four public String fields, each null until assigned, with no logic.
 */
package com.ralvoro.hjx.vo;

public class PhoneVo {
	public String ua;
	public String imei;
	public String provider;
	public String imsi;
}
