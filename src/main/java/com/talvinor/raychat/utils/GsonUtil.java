/*
 * Lazily created singleton that converts between objects and JSON with Gson; each call builds a
 * new Gson with complex map key serialization, and list parsing relies on a hand-made List<clazz>
 * type.
 */
package com.talvinor.raychat.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtil {
	private static GsonUtil instance = null;

	private GsonUtil() {
	}

	public static GsonUtil getInstance() {
		// The check and the creation share one lock, so threads racing on the first call all get
		// the same instance.
		synchronized (GsonUtil.class) {
			if (instance == null) {
				instance = new GsonUtil();
			}
		}
		return instance;
	}

	public Gson getGson() {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		return gson;
	}

	public String ObjectToString(Object object) {
		Gson gson = getGson();
		return gson.toJson(object);
	}

	public Map<String, Object> StringToMapObject(String strgson) {
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		// Values typed Object come back as Gson's defaults, so {"n":1} gives n as the Double 1.0.
		Map<String, Object> map = gson.fromJson(strgson, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		return map;
	}

	public Object StringToObject(String jsonStr, Class<?> clazz) {
		Gson gson = getGson();
		return gson.fromJson(jsonStr, clazz);
	}

	public <T> List<T> StringToListObject(String jsonStr, Class<?> clazz) {
		Gson gson = getGson();
		// Passing List.class alone would lose the element type to erasure; this type names clazz
		// so each element is built as that class.
		Type type = new ParameterizedTypeImpl(clazz);
		return gson.fromJson(jsonStr, type);
	}

	private class ParameterizedTypeImpl implements ParameterizedType {

		Class clazz;

		public ParameterizedTypeImpl(Class clz) {
			clazz = clz;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] { clazz };
		}

		@Override
		public Type getRawType() {
			return List.class;
		}

		@Override
		public Type getOwnerType() {
			return null;
		}
	}

}
