/*
 * Shared helpers: swipe thresholds read by the web activities' onFling, a Gson factory used for
 * server requests and replies, an id generator and a keyboard hider.
 */
package com.torvetor.fxynapp.zft;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.UUID;

public class Utility {
	/**
	 * Minimum horizontal travel in pixels that onFling requires, while MinVelocity is the minimum
	 * horizontal speed in pixels per second.
	 */
	public static final int VerticalMinDistance = 200;
	public static final int MinVelocity = 100;

	public static Gson CreateGson() {
		return CreateGson(false);
	}

	/**
	 * Dates use this pattern both when parsing and when writing. Unless isSimple is set, a
	 * NaturalDeserializer is registered for HashMap.
	 */
	public static Gson CreateGson(boolean isSimple) {
		GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		if (!isSimple) {
			gsonBuilder.registerTypeAdapter(
					new HashMap<String, Object>().getClass(),
					new NaturalDeserializer());
		}
		return gsonBuilder.create();
	}

	/**
	 * Gives 32 lowercase hex characters, a random UUID with its four dashes removed.
	 */
	public static String GetGUID() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

    /**
     * context must be an Activity, or the cast throws ClassCastException; with no focused view
     * nothing happens.
     */
    public static void hideInputForce(Context context) {
        InputMethodManager imm = ( InputMethodManager ) context.getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        View currentFocus = ( ( Activity ) context ).getCurrentFocus();
        if ( currentFocus != null ) {
            imm.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(),
                    0
            );
        }
    }
}
