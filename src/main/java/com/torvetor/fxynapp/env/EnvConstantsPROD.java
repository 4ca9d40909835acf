/*
 * Default API server address for production, over HTTPS, held in a non-final static field.
 */
package com.torvetor.fxynapp.env;

public class EnvConstantsPROD {

	public static String DEFAULT_SERVER_ADDR = 
			"https://" + "203.0.113.3/agroapi/";
	
}
