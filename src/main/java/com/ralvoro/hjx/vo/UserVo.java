/*
 * Pairs a user id with a token; the constructor sets both, and both stay public and mutable.
 */
package com.ralvoro.hjx.vo;

public class UserVo {
	public String userID;
	public String token;

	public UserVo(String userID, String token) {
		this.userID = userID;
		this.token = token;
	}
}
