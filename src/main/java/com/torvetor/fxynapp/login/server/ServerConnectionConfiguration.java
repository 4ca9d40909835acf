/*
 * Holds the current server address, which starts at DEFAULT_SERVER_ADDR, and builds the API URL by
 * appending BASE_URL. loadConfiguration reads the private preference file PREFERENCE_NAME. There
 * the switch flag picks either the custom-address key or the built-in-address key, and a missing
 * value falls back to the default. setServerAddr overrides the address until the next load.
 */
package com.torvetor.fxynapp.login.server;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConnectionConfiguration {

	// 线上正式服务器
	public static final String DEFAULT_SERVER_ADDR = "http://203.0.113.10";
	// 内置设置
	public static final String BUILDIN_ADDR_PREFERENCE = "buildin_addr_preference";
	// 自定义服务地址
	public static final String CUSTOM_ADDR_PREFERENCE = "custom_addr_preference";
	// 服务器地址开关
	public static final String SERVER_SWITCH_PREFERENCE = "server_switch_preference";

	static final String BASE_URL = "/agro/index.php/app/";
	// 服务器配置
	public static final String PREFERENCE_NAME = "agro.serverconfig_preference";
	// 当前服务器地址
	private String serverAddr = DEFAULT_SERVER_ADDR;

	public ServerConnectionConfiguration() {

	}

	public void setServerAddr(String server) {
		serverAddr = server;
	}

	public String getServerURL() {
		// No separator is added, so an address ending in "/" yields "//" before BASE_URL.
		return "" + serverAddr + BASE_URL;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void loadConfiguration(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		Boolean isCustomAddr = sharedPreferences.getBoolean(
				SERVER_SWITCH_PREFERENCE, false);
		String preserverAddr = null;
		// When the switch is on, only the custom key is read, even if a built-in address is
		// stored.
		if (isCustomAddr)
			preserverAddr = sharedPreferences.getString(CUSTOM_ADDR_PREFERENCE, null);
		else
			preserverAddr = sharedPreferences.getString(BUILDIN_ADDR_PREFERENCE, null);
		if (null == preserverAddr)
			serverAddr = DEFAULT_SERVER_ADDR;
		else
			serverAddr = preserverAddr;
	}
}
