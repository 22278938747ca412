package com.lf.commons.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lf.commons.core.CommonsCore;

import java.beans.Beans;
import java.lang.reflect.Type;

/**
 * JSON support using Google JSON
 */
public final class Json {

	/**
	 * Static utility class; it can be instantiated only at design time, otherwise it throws.
	 */
	public Json() throws InstantiationException {
		super();
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}

	}

	/**
	 * Converts object to it's GSON JSON representation
	 * 
	 * @param object
	 *            object to convert
	 * @return GSON JSON string
	 */
	public static String toJson2(Object object) {
		// Every method returns null on failure after logging, so callers cannot tell a failure
		// from a null result.
		String s = null;
		try {
			Gson gs = new Gson();
			s = gs.toJson(object);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return s;

	}

	/**
	 * Used when custom serialization or deserialization is needed
	 * 
	 * @param pObjectToSerialize
	 *            - object to serialize
	 */
	public static String toJsonWithAdapter(Object pObjectToSerialize, Type pTypeToAdapt, Object pAdaptor) {
		String s = null;
		try {
			// The adaptor must be one that GsonBuilder.registerTypeAdapter accepts for the given
			// type.
			Gson gs = new GsonBuilder().registerTypeAdapter(pTypeToAdapt, pAdaptor).create();
			s = gs.toJson(pObjectToSerialize);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return s;
	}

	/**
	 * Reconstructs object from it's json representation.
	 * 
	 * @param jsonString
	 *            json string.
	 * @param clazz
	 *            object class.
	 * @return object or <code>null</code>
	 */
	public static Object fromJson2(String jsonString, Class clazz) {
		Object obj = null;
		try {
			Gson gs = new Gson();
			obj = gs.fromJson(jsonString, clazz);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return obj;
	}

}
