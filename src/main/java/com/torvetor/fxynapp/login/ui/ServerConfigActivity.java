/*
 * Builds a server settings screen in code and keeps its values in the SharedPreferences file named
 * "agro.serverconfig_preference" rather than the default preferences file. It holds a switch for
 * using a custom server, a list of fixed server addresses, and a text field for a custom address,
 * each saved under its own key.
 */
package com.torvetor.fxynapp.login.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

public class ServerConfigActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the hierarchy is created so every preference below reads and writes this
		// named file.
		getPreferenceManager().setSharedPreferencesName("agro.serverconfig_preference");
		this.setPreferenceScreen(createPreferenceHierarchy());
	}
	
	/**
	 * SwitchPreference needs API level 14, which is why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	private PreferenceScreen createPreferenceHierarchy(){
		PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);
		
		//config if use custom server
		SwitchPreference useCustomServer = new SwitchPreference(this);
		useCustomServer.setKey("server_switch_preference");
		useCustomServer.setTitle("使用定制服务器");
		useCustomServer.setSummary("选择定制服务器需要自定义IP");		
		rootScreen.addPreference(useCustomServer);
		
		//builtinServerpreferences
		PreferenceCategory buildinPrefCat = new PreferenceCategory(this);
		buildinPrefCat.setTitle("固定服务器");
		rootScreen.addPreference(buildinPrefCat);
		ListPreference pref = new ListPreference(this);
		// Entries and entry values are parallel arrays: picking a label stores the value at the
		// same index under the key.
		pref.setEntries(new String[]{"外网服务器","测试服务器42","临时服务器"});
		pref.setEntryValues(new String[]{"http://server.example","http://10.4.137.42","http://10.4.137.37:81"});
		pref.setDialogTitle("选择服务器");
		pref.setKey("buildin_addr_preference");
		pref.setTitle("固定地址");
		pref.setSummary("固定服务的地址");	
		buildinPrefCat.addPreference(pref);
				
		//customServerPreferences
		PreferenceCategory customPrefCat = new PreferenceCategory(this);
		customPrefCat.setTitle("定制服务器");
		rootScreen.addPreference(customPrefCat);
		EditTextPreference inputPref = new EditTextPreference(this);
		inputPref.setDialogTitle("设定地址");
		inputPref.setKey("custom_addr_preference");
		// The default is written only when no value is yet stored under this key.
		inputPref.setDefaultValue("http://192.168.31.135:81");
		inputPref.setTitle("地址");
		inputPref.setSummary("服务器地址");
		customPrefCat.addPreference(inputPref);	
		
		return rootScreen;
	}
}
