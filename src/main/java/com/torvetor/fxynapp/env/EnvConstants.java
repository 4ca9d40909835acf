package com.torvetor.fxynapp.env;

public class EnvConstants {

	public static String DEFAULT_SERVER_ADDR_BASE = 
			"http://" + "203.0.113.1";
	
	/**
	 * Computed once at class load from the base. Reassigning DEFAULT_SERVER_ADDR_BASE later does
	 * not change it.
	 */
	public static String DEFAULT_SERVER_ADDR = 
			EnvConstants.DEFAULT_SERVER_ADDR_BASE + "/fx-agro/";

	/** The mall's web shop, on port 9191 of the base; computed once at class load like the above. */
	public static String MALL_ADDR =
			EnvConstants.DEFAULT_SERVER_ADDR_BASE + ":9191";
	
}
