/*
 * Read-only; the temperature is a string that callers must parse if they need a number.
 */
package com.torvetor.fxynapp.home.model;

/**
 * The weather now: the current temperature.
 */
public class WeatherSKEntity {

	private String temp;

	public String getTemp() {
		return temp;
	}
}
