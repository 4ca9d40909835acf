package com.torvetor.fxynapp.login.server;

/**
 * Callback that the response handlers use to deliver a finished Result<T>.
 */
public interface ResultHandler<T> {

	void handleResult(Result<T> result);

}
