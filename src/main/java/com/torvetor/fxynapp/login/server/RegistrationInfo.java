/*
 * Holds registration data through setters for a username and a password.
 */
package com.torvetor.fxynapp.login.server;

public class RegistrationInfo {

	public void setUsername(String username) {

	}

	public void setPassword(String password) {

	}

}
