/*
 * Holds the username, old password and new password for a password change. All three start null,
 * and the package-private fields are readable across this package.
 */
package com.telrevia.entry;

public class ChangePassEntry {
	String username;
	String oldPassword;
	String newPassword;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
