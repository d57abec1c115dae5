/*
 * Holds a username and password pair; both start null, and the package-private fields are readable
 * within the package.
 */
package com.telrevia.entry;

public class LoginEntry {
	String username;
	String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
