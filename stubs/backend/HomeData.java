/*
 * Part of the backend replacement (see BackendServer): the home page's content, as the server's
 * operators keep it (seed.json "home"), under /fx-agro/AppStoreAction: the top banners, the hot
 * kinds of the mall, exhibitions, recruiting and Fuxin's weather; and the portal's 招募令 picture.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer.Method;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.ok;

class HomeData {

	private final BackendServer server;

	HomeData(BackendServer server) {
		this.server = server;
		JsonObject seed = server.seed.getAsJsonObject("home");
		for (String key : seed.keySet()) {
			server.home.add(key, seed.get(key).deepCopy());
		}
		for (String list : new String[]{"banners", "hotKinds"}) {
			for (JsonElement e : seed.getAsJsonArray(list)) {
				String name = e.getAsJsonObject().get("imgUrl").getAsString().substring("/files/".length());
				server.files.computeIfAbsent(name, WeiboAction::seedPicture);
			}
		}
		server.files.computeIfAbsent("zhaomuling.png", WeiboAction::seedPicture);
	}

	void register(Map<String, Method> methods, Map<String, Method> endpoints) {
		methods.put("getTopBanner", r -> ok(list("banners")));
		methods.put("getHotKindInfo", r -> ok(list("hotKinds")));
		methods.put("getExhibitionInfo", r -> ok(list("exhibitions")));
		methods.put("getRecruitInfo", r -> ok(list("recruits")));
		methods.put("getWeatherInfo", this::getWeatherInfo);
		endpoints.put("/jeecms/r/cms/www/bg_zhaomuling.png", this::zhaomuling);
	}

	/** A list of the home content, its pages and pictures (kept as paths) at this server. */
	private JsonArray list(String name) {
		JsonArray list = server.home.getAsJsonArray(name).deepCopy();
		for (JsonElement e : list) {
			JsonObject entry = e.getAsJsonObject();
			for (String field : new String[]{"url", "imgUrl"}) {
				if (entry.has(field)) {
					entry.addProperty(field, server.getAddress() + entry.get(field).getAsString());
				}
			}
		}
		return list;
	}

	/**
	 * Fuxin's weather in the weather service's own form: resultcode "200" with today's date and
	 * the weekdays of the days to come, or another code and its reason when none is kept.
	 */
	private Reply getWeatherInfo(Request r) {
		JsonObject body = new JsonObject();
		JsonObject weather = server.home.getAsJsonObject("weather");
		if (weather == null) {
			body.addProperty("resultcode", "202");
			body.addProperty("reason", "查询不到该城市的信息");
			body.add("result", null);
			return new Reply(body);
		}
		JsonObject result = weather.deepCopy();
		LocalDate today = LocalDate.now();
		JsonObject day = result.getAsJsonObject("today");
		day.addProperty("date_y", today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日");
		day.addProperty("week", week(today));
		JsonArray future = result.getAsJsonArray("future");
		for (int i = 0; i < future.size(); i++) {
			future.get(i).getAsJsonObject().addProperty("week", week(today.plusDays(i)));
		}
		body.addProperty("resultcode", "200");
		body.addProperty("reason", "successed!");
		body.add("result", result);
		return new Reply(body);
	}

	private static String week(LocalDate date) {
		return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA);
	}

	/** The portal's picture, which this server keeps among its files. */
	private Reply zhaomuling(Request r) {
		Reply reply = new Reply(new JsonObject());
		reply.location = server.fileUrl("zhaomuling.png");
		return reply;
	}
}
