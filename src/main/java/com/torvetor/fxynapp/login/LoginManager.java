/*
 * Sends the user-account requests (login, register, verification code, password reset and change,
 * logout) and an access-token request to remote servers, and keeps track of the signed-in user.
 * Every account call builds a fresh HTTP client through buildHttpClient. That method prepares the
 * shared cookie store, attaches the stored token as a cookie and limits TLS trust to a certificate
 * bundled in the app assets. Each call posts a form whose "method" field picks the server
 * operation, and a ResultResponseHandler delivers the reply to the caller's ResultHandler as a
 * JsonObject. The current user is either set explicitly or rebuilt on demand from ConfigDao, and
 * init only loads the connection configuration that getConnectionConfig exposes.
 */
package com.torvetor.fxynapp.login;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.login.server.AsyncResponseHandler;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.login.server.ServerConnectionConfiguration;
import com.torvetor.fxynapp.login.utils.CookieUtil;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.protocol.HttpContext;

public class LoginManager {

	/**
	 * Path suffix appended to the server base address; all account operations share this one
	 * endpoint and differ only by the "method" form field.
	 */
	private static final String ACTION = "UserAction";

	public static final String LOGIN_TOKEN_KEY = "opensns_OX_LOGGED_USER";

	public static final String LOGIN_SESSION_KEY = "PHPSESSID";

	/**
	 * Base address for the access-token request; being public and non-final, other code can
	 * repoint it before accessToken is called.
	 */
	public static String OAUTH_SERVER_ADDR = "http://203.0.113.10:8080";

	/**
	 * Holds a user only after setCurrentUser is called; getCurrentUser does not store the fallback
	 * it builds, so this stays null until then.
	 */
	private UserInfo currentUser;

	/**
	 * Created lazily by initCookieStore on the first buildHttpClient call, unless one was supplied
	 * through setCookieStore, in which case that store is kept as is and never cleared.
	 */
	private PersistentCookieStore cookieStore = null;

	private ServerConnectionConfiguration connectionConfig = new ServerConnectionConfiguration();

	public ServerConnectionConfiguration getConnectionConfig() {
		return connectionConfig;
	}

	public PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(PersistentCookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/**
	 * Returns the cached user if present; otherwise it builds a new UserInfo from the id, avatar,
	 * nickname, phone and type in ConfigDao on every call, so changes made to the returned object
	 * are not kept.
	 */
	public UserInfo getCurrentUser() {
		if(this.currentUser != null)
			return this.currentUser;

		// No cached user: rebuild one from the stored configuration
		UserBean user = new UserBean();
		user.setUserId(ConfigDao.getInstance().getUserId());
		user.setAvatar(ConfigDao.getInstance().getUserImage());
		user.setNickName(ConfigDao.getInstance().getNick());
		user.setMobile(ConfigDao.getInstance().getPhone());
		user.setType(ConfigDao.getInstance().getUserType());

		UserInfo info = new UserInfo(user);

		return info;
	}

	public void setCurrentUser(UserInfo currentUser) {
		this.currentUser = currentUser;
	}

	public void init(Context context) {

		this.connectionConfig.loadConfiguration(context);
	}

	public AsyncHttpClient buildHttpClient(Context context) {
		return this.buildHttpClient(context, false);
	}

	/**
	 * With synchronous true it returns a SyncHttpClient, which blocks the calling thread until the
	 * response arrives; false gives the usual asynchronous client. Both get the same cookie,
	 * token, timeout and TLS setup.
	 */
	public AsyncHttpClient buildHttpClient(Context context, boolean synchronous) {
		initCookieStore(context);

		AsyncHttpClient httpClient = null;
		if(synchronous){
			httpClient = new SyncHttpClient();
		}else{
			httpClient = new AsyncHttpClient();
		}
		// The timeout is 30000 milliseconds, that is 30 seconds.
		httpClient.setTimeout(30000);

		// Sends the token saved in ConfigDao as a cookie so each new client carries the session of
		// the stored login.
		CookieUtil.setCookie(httpClient,ConfigDao.getInstance().getToken());

		// A null factory means the bundled certificate could not be loaded, so the client falls
		// back to the library's default socket factory.
		SSLSocketFactory socketFactory = getSocketFactory(context);
		if(socketFactory == null)
			httpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		else
            httpClient.setSSLSocketFactory(socketFactory);

		return httpClient;
	}

	/**
	 * Builds a socket factory whose trust store holds only the certificate from the argo.cer
	 * asset, so TLS succeeds only against servers that chain to it; any exception is printed and
	 * null is returned.
	 */
	private SSLSocketFactory getSocketFactory(Context context){
		SSLSocketFactory factory = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = context.getAssets().open("argo.cer");
			Certificate ca;
            // The stream is closed in finally so that a malformed certificate, whose exception
            // goes on to the outer catch, does not leave the asset stream open.
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null initialises an empty key store; setCertificateEntry throws
			// KeyStoreException on one that was never loaded.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			factory = new SSLSocketFactory(keyStore);
            // The host name is still checked against the certificate, using browser-compatible
            // wildcard matching.
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}

		return factory;
	}

	/**
	 * Creates the store only on the first call. It uses the application context so the store
	 * outlives any Activity passed in, and clears it at once, dropping cookies persisted by
	 * earlier runs.
	 */
	private void initCookieStore(Context context) {
		if(this.cookieStore == null) {
			this.cookieStore = new PersistentCookieStore(context.getApplicationContext());
			this.cookieStore.clear();
		}
	}

	/**
	 * Delegates to businessLogin; the outcome arrives later through resultHandler, not as a return
	 * value.
	 */
	public void login(final Context context, final String name, final String password, final ResultHandler<JsonObject> resultHandler) {
		this. businessLogin(context, name, password, resultHandler);
	}


	private void zftLogin(final Context context){
		final Runnable loginCallback = new Runnable(){

			@Override
			public void run() {

			}

		};
		final Handler handler = new Handler();

		new Thread(new Runnable() {

			@Override
			public void run() {


				((MyApplication) context.getApplicationContext()).login("zft", "13900000000",
						"PASSWORD_PLACEHOLDER", handler, loginCallback, loginCallback);
			}
		}).start();

	}

	private void huanxinLogin(final Context context, final String name, final String password){

	}

	/**
	 * Posts method=login with the mobile number and password as form fields; the reply is parsed
	 * into a JsonObject.
	 */
	private void businessLogin(final Context context, final String name, final String password, final ResultHandler<JsonObject> resultHandler) {

		String reqUrl = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
		AsyncHttpClient httpClient = this.buildHttpClient(context);
		RequestParams params = new RequestParams();

		params.put("method", "login");
		params.put("mobile", name);
		params.put("password", password);

		httpClient.post(context, reqUrl, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
	}

	public void changePassword(String pwd) {
	}

	public void register(final Context context, final String mobile, final String password, final String random, final ResultHandler<JsonObject> resultHandler) {
		String reqUrl = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
		AsyncHttpClient httpClient = this.buildHttpClient(context);
		RequestParams params = new RequestParams();

		// The random value is sent alongside the credentials, and userType is fixed at "1" for
		// every registration.
		params.put("method", "register");
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("random", random);
		params.put("userType", "1");

		httpClient.post(context, reqUrl, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
	}

	public void getVerificationCode(final Context context, final String mobile, int type, final ResultHandler<JsonObject> resultHandler) {
		String reqUrl = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
		// The client is built through the manager held by MainManager rather than this instance,
		// so the cookie store it prepares belongs to that manager.
		AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
		RequestParams params = new RequestParams();


		params.put("method", "getVerificationCode");
		params.put("mobile", mobile);
		params.put("type", type);

		httpClient.post(context, reqUrl, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
	}

	public void forgetPassword(final Context context, final String mobile, final String newPassword, final ResultHandler<JsonObject> resultHandler) {
		String reqUrl = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
		AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
		RequestParams params = new RequestParams();


		params.put("method", "forgetPassword");
		params.put("mobile", mobile);
		params.put("newPassword", newPassword);

		httpClient.post(context, reqUrl, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
	}

	/**
	 * newPassword comes before oldPassword in this signature, so callers must pass them in that
	 * order.
	 */
	public void updatePassword(final Context context, final String newPassword, final String oldPassword, final ResultHandler<JsonObject> resultHandler) {
		String reqUrl = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
		AsyncHttpClient httpClient = MainManager.getInstance().getLoginManager().buildHttpClient(context);
		RequestParams params = new RequestParams();


		params.put("method", "updatePassword");
		// The uid comes from getCurrentUser, so when no user was set it is the id stored in
		// ConfigDao.
		params.put("uid", MainManager.getInstance().getLoginManager().getCurrentUser().getUserId());
		params.put("newPassword", newPassword);
		params.put("oldPassword", oldPassword);

		httpClient.post(context, reqUrl, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));
	}

	/**
	 * 注销登录
	 *
	 */
	public void logout(final Context context,final ResultHandler<JsonObject> resultHandler) {

		String reqUrl = EnvConstants.DEFAULT_SERVER_ADDR + ACTION;
		RequestParams params = new RequestParams();
		// Logout sends only the method field; the session is identified by the token cookie that
		// buildHttpClient attaches.
		params.put("method", "logout");

		AsyncHttpClient httpClient = this.buildHttpClient(context);
		httpClient.post(context, reqUrl, params, new ResultResponseHandler(resultHandler, JsonObject.class, context));

	}

	/**
	 * 获取集成平台app AccessToken
	 *
	 */
	public void accessToken(Context context, final ResultHandler<String> resultHandler) {

		// The app id and secret travel as query parameters, so the POST below carries no form
		// body.
		String reqUrl = OAUTH_SERVER_ADDR + "/oauth/oauth/accessToken?appId=APP_ID_PLACEHOLDER&appSecret=APP_SECRET_PLACEHOLDER";
		AsyncHttpClient httpClient = this.buildHttpClient(context);

		// Redirects are not followed for the token request
		httpClient.setRedirectHandler(new RedirectHandler() {

			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext httpContext) {
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext httpContext) {
				return null;
			}
		});

		// The reply is delivered to the caller as a raw String rather than as parsed JSON.
		httpClient.post(context, reqUrl, null, new AsyncResponseHandler(resultHandler, String.class, context));
	}

	/**
	 * Turns a login reply into a UserInfo: parseResponse decodes the body into a UserBean with
	 * Gson and wraps it, then onSuccess stores the password given to the constructor on the result
	 * before passing it on.
	 */
	class LoginResultResponseHandler extends BaseJsonHttpResponseHandler<UserInfo> {

		private Context context;

		private ResultHandler<UserInfo> resultHandler;

		private String password;

		public LoginResultResponseHandler(Context context, ResultHandler<UserInfo> resultHandler, String password){
			this.context = context;
			this.resultHandler = resultHandler;
			this.password = password;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserInfo response) {

			response.setPassword(this.password);
			Result<UserInfo> result = new Result<UserInfo>();
			result.setData(response);

			this.resultHandler.handleResult(result);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserInfo errorResponse) {

			// Failures reach the caller as a Result with code -1 and the throwable's message; the
			// error body is not inspected.
			Result<UserInfo> result = new Result<UserInfo>();
			result.setCode(-1);
			result.setInfo(throwable.getMessage());

			this.resultHandler.handleResult(result);

		}

		@Override
		protected UserInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

			UserInfo result = null;

			// Failure responses and null or empty bodies yield null instead of an exception.
			if (!isFailure && rawJsonData != null && !rawJsonData.isEmpty()) {
				Gson gson = new Gson();

				String json = rawJsonData;

				UserBean userBean = gson.fromJson(json, UserBean.class);

				result = new UserInfo(userBean);

			}

			return result;

		}

	}

}
