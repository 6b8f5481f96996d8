/*
 * Holds five private String fields set through setters. The class has no getters, so nothing in it
 * reads the values back.
 */
package com.ralvoro.hjx.vo;

public class RoleVo {
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String zoneId;
	private String zoneName;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
}
