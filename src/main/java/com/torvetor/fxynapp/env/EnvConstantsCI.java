/*
 * Default API server address for the CI environment, held in a non-final static field.
 */
package com.torvetor.fxynapp.env;

public class EnvConstantsCI {

	public static String DEFAULT_SERVER_ADDR = 
			"http://" + "203.0.113.2:8090/agroapi/";
	
}
