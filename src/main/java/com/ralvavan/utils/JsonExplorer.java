package com.ralvavan.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Walks a JSON tree without throwing: a missing key, a wrong type or an unparsable text gives an
 * explorer on nothing, whose opt* methods return the given defaults.
 */
public class JsonExplorer {

	private JsonElement _current;

	public JsonExplorer(String json)
	{
		// With null text, the explorer stays on nothing.
		if (json != null)
		{
			try
			{
				_current = JsonParser.parseString(json);
			}
			catch (Exception e)
			{
				// Unparsable text gives an explorer on nothing, not an exception.
				_current = null;
			}
		}
	}

	public JsonExplorer(JsonElement element)
	{
		_current = element;
	}

	public JsonElement getCurrentJsonElement()
	{
		return _current;
	}

	/**
	 * Element at the given index of the current array.
	 */
	public JsonExplorer find(int index)
	{
		if (_current != null && _current.isJsonArray())
		{
			JsonArray array = _current.getAsJsonArray();
			// An index out of range gives an explorer on nothing.
			if (index >= 0 && index < array.size())
				return new JsonExplorer(array.get(index));
		}
		return new JsonExplorer((JsonElement) null);
	}

	/**
	 * Member of the current object under the given key.
	 */
	public JsonExplorer find(String key)
	{
		if (_current != null && _current.isJsonObject())
			return new JsonExplorer(_current.getAsJsonObject().get(key));
		return new JsonExplorer((JsonElement) null);
	}

	/**
	 * Member of the current object under the given key, kept only if it is an array.
	 */
	public JsonExplorer findArray(String key)
	{
		JsonElement element = find(key).getCurrentJsonElement();
		return new JsonExplorer(element != null && element.isJsonArray() ? element : null);
	}

	private JsonPrimitive optPrimitive(String key)
	{
		if (_current != null && _current.isJsonObject())
		{
			JsonObject object = _current.getAsJsonObject();
			JsonElement element = object.get(key);
			if (element != null && element.isJsonPrimitive())
				return element.getAsJsonPrimitive();
		}
		return null;
	}

	public String optString(String key, String defaultValue)
	{
		JsonPrimitive primitive = optPrimitive(key);
		// A number or boolean is returned as its text. A JSON null member returns the default,
		// since it is not a primitive.
		return primitive != null ? primitive.getAsString() : defaultValue;
	}

	public boolean optBoolean(String key, boolean defaultValue)
	{
		JsonPrimitive primitive = optPrimitive(key);
		if (primitive == null)
			return defaultValue;
		if (primitive.isBoolean())
			return primitive.getAsBoolean();
		if (primitive.isNumber())
			return primitive.getAsInt() != 0;
		// Only "true" in any letter case gives true. The string "1" gives false.
		return Boolean.parseBoolean(primitive.getAsString());
	}
}
