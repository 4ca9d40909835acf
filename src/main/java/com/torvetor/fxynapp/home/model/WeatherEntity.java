/*
 * Compare resultcode with "200" as a string before reading result; for any other code, show reason
 * instead.
 */
package com.torvetor.fxynapp.home.model;

/**
 * The weather reply: resultcode "200" with its result, or another code with the reason.
 */
public class WeatherEntity {

	private String resultcode;

	private String reason;

	private WeatherResultEntity result;

	public String getResultcode() {
		return resultcode;
	}

	public String getReason() {
		return reason;
	}

	public WeatherResultEntity getResult() {
		return result;
	}
}
