/*
 * Read-only forecast for one day: date, weekday, wind, weather and temperature. All are strings,
 * so any parsing or formatting falls to the caller.
 */
package com.torvetor.fxynapp.home.model;

/**
 * The weather of one day (today or a day to come).
 */
public class WeatherItemEntity {

	private String date_y;

	private String week;

	private String wind;

	private String weather;

	private String temperature;

	public String getDate_y() {
		return date_y;
	}

	public String getWeek() {
		return week;
	}

	public String getWind() {
		return wind;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemperature() {
		return temperature;
	}
}
