/*
 * Converts objects to JSON and back with Gson. Both parseJson overloads take the same path: they
 * turn empty string literals into nulls, parse, and return null instead of throwing when the
 * syntax is bad.
 */
package com.lzy.sdk;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
	public static String objectToJson(Object object) {
		// Only fields marked with Gson's Expose annotation are written, and null fields appear as
		// explicit nulls.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.serializeNulls().create();
		return gson.toJson(object);
	}

	public static <T> T parseJson(String json, TypeToken<T> typeOfT) {
		Object object = null;
		if (json != null) {
			// Every pair of adjacent quotes becomes null, so {"name":""} parses as if name were
			// null.
			json = json.replaceAll("\"\"", "null");
			Gson gson = new GsonBuilder().serializeNulls().create();
			try {
				object = gson.fromJson(json, typeOfT.getType());
			} catch (JsonSyntaxException ex) {
				Log.e(GsonUtils.class.getSimpleName(), ex.getMessage());
			}
		}
		// A null json and a logged syntax error both reach here with object still null.
		return (T) object;
	}

	public static <T> T parseJson(String json, Class<T> c) {
		Object object = null;
		if (json != null) {
			json = json.replaceAll("\"\"", "null");
			Gson gson = new GsonBuilder().serializeNulls().create();
			try {
				object = gson.fromJson(json, c);
			} catch (JsonSyntaxException ex) {
				Log.e("test", ex.getMessage());
			}
		}
		return (T) object;
	}

}
