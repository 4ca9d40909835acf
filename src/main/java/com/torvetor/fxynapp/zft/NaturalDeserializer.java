/*
 * Walks a Gson element tree recursively and turns each element into null, a Boolean, a String, a
 * number, a List or a Map, so callers get nested untyped collections instead of Gson elements.
 * Only numbers need their own rules.
 */
package com.torvetor.fxynapp.zft;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into plain Java values: objects to HashMap, arrays to ArrayList, whole numbers to
 * Integer or Long and others to Double, so that a reply's code reads back as "0", not "0.0".
 */
public class NaturalDeserializer implements JsonDeserializer<Object> {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json.isJsonNull()) {
			return null;
		}
		if (json.isJsonPrimitive()) {
			return primitive(json.getAsJsonPrimitive());
		}
		if (json.isJsonArray()) {
			JsonArray array = json.getAsJsonArray();
			List<Object> list = new ArrayList<Object>(array.size());
			for (JsonElement e : array) {
				// Each element goes back through deserialize with the same type and context, so
				// nested arrays and objects convert the same way at any depth.
				list.add(deserialize(e, typeOfT, context));
			}
			return list;
		}
		// Anything that is not null, a primitive or an array is read as an object.
		JsonObject obj = json.getAsJsonObject();
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
			map.put(e.getKey(), deserialize(e.getValue(), typeOfT, context));
		}
		return map;
	}

	private Object primitive(JsonPrimitive p) {
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isString()) {
			return p.getAsString();
		}
		BigDecimal n = p.getAsBigDecimal();
		// A scale of zero or below means there are no fractional digits. "7" and "1e3" pass this
		// check, while "1.0" has scale 1 and becomes the Double 1.0.
		if (n.scale() <= 0) {
			try {
				long l = n.longValueExact();
				// The cast to int round-trips only when the value fits in 32 bits, so 3000000000
				// fails the check and stays a Long.
				if (l == (int) l) {
					return (int) l;
				}
				return l;
			} catch (ArithmeticException e) {
				// too large for a long
			}
		}
		// Whole numbers beyond the long range also end up here and lose precision as a Double.
		return n.doubleValue();
	}
}
