/*
 * Thin Gson wrappers converting between JSON text and objects, arrays or lists; each call builds a
 * new Gson, and a JsonSyntaxException is printed and turned into a null result.
 */
package com.garvelor.renww.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.List;

public class JsonUtils {

	public static <T> T jsonToObject(String json, Class<T> clz) {
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(json, clz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static String objectToJson(Object obj) {
		Gson gson = new Gson();
		String json = gson.toJson(obj);
		// A null or empty serialization is returned as "" instead.
		return StringUtils.isEmpty(json) ? "" : json;
	}

	public static <T> String listToJson(List<T> list) {
		String json = "";
		try {
			Gson gson = new Gson();
			json = gson.toJson(list);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Parses into the given array class and wraps it with Arrays.asList, so the list is
	 * fixed-size; a syntax error returns null.
	 */
	public static <T> List<T> jsonToList(String json, Class<T[]> cls) {
		List<T> list = null;
		try {
			Gson gson = new Gson();
			T[] arr = gson.fromJson(json, cls);
			list = Arrays.asList(arr);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}
}
