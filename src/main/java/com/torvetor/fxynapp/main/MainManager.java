/*
 * A process-wide singleton that owns one instance of each manager that talks to the servers, so
 * every screen reaches the same LoginManager, UserManager and the rest through getInstance. Only
 * LoginManager takes a context in init. getServerURL reads LoginManager's connection config, which
 * is what init loads.
 */
package com.torvetor.fxynapp.main;

import android.content.Context;

import com.torvetor.fxynapp.home.SayingManager;
import com.torvetor.fxynapp.home.SupplyAndDataManager;
import com.torvetor.fxynapp.login.LoginManager;
import com.torvetor.fxynapp.question.QuestionManager;
import com.torvetor.fxynapp.server.StoreManager;
import com.torvetor.fxynapp.user.UserManager;

/**
 * Holds the one instance of each manager that talks to the servers.
 */
public class MainManager {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final MainManager instance = new MainManager();

	private final LoginManager loginManager = new LoginManager();

	private final UserManager userManager = new UserManager();

	private final SayingManager sayingManager = new SayingManager();

	private final SupplyAndDataManager supplyAndDataManager = new SupplyAndDataManager();

	private final StoreManager storeManager = new StoreManager();

	private final QuestionManager questionManager = new QuestionManager();

	public static MainManager getInstance() {
		return instance;
	}

	/** Loads the server address settings. */
	public void init(Context context) {
		loginManager.init(context);
	}

	public LoginManager getLoginManager() {
		return loginManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public SayingManager getSayingManager() {
		return sayingManager;
	}

	public SupplyAndDataManager getSupplyAndDataManager() {
		return supplyAndDataManager;
	}

	public StoreManager getStoreManager() {
		return storeManager;
	}

	public QuestionManager getQuestiongManager() {
		return questionManager;
	}

	public String getServerURL() {
		return loginManager.getConnectionConfig().getServerURL();
	}
}
