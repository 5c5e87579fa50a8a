package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionsUtils {

	// MARK: Manipulation de listes

	/**
	 * Trouve un élèment dans une liste
	 * 
	 * @param list
	 * @param predicate
	 * @return
	 */
	public static <T> T find(Collection<T> list, Predicate<T> predicate) {

		// The first item matching the predicate wins, so the iteration order of the collection
		// decides which one is returned.
		for (T item : list) {
			if (predicate.apply(item)) {
				return item;
			}
		}

		// Null is returned when nothing matches, which cannot be told apart from a matching null
		// item.
		return null;
	}

	/**
	 * Filtre une liste
	 * 
	 * @param list
	 * @param predicate
	 * @return
	 */
	public static <T> Collection<T> filter(Collection<T> list, Predicate<T> predicate) {

		// A new list is always returned, so the input is never modified; the order of the input is
		// kept.
		Collection<T> newList = new ArrayList<T>();

		for (T t : list) {
			if (predicate.apply(t)) {
				newList.add(t);
			}
		}

		return newList;
	}

	/**
	 * Donne l'intersection de deux listes
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static <T> Collection<T> intersection(Collection<T> list1, Collection<T> list2) {

		Collection<T> newList = new ArrayList<T>();

		for (T item : list1) {
			// Duplicates in list1 are all kept if present in list2; the cost is one contains call
			// per item, linear for list-backed collections.
			if (list2.contains(item)) {
				newList.add(item);
			}
		}

		return newList;
	}

	/**
	 * @param list1
	 * @param list2
	 * @return list1 - list2
	 */
	public static <T> Collection<T> exclude(Collection<T> list1, Collection<T> list2) {

		Collection<T> newList = new ArrayList<T>();

		for (T item : list1) {
			// Every occurrence in list1 of an item found in list2 is dropped, not just one per
			// match.
			if (!list2.contains(item)) {
				newList.add(item);
			}
		}

		return newList;
	}
	
	/**
	 * Convert une collection en liste
	 * @param collection
	 * @return
	 */
	public static <T> List<T> collectionToList(Collection<T> collection)
	{
		List<T> nList = new ArrayList<T>();
		// A null collection yields an empty list, never null.
		if(collection != null)
		{
			for(T elem : collection)
			{
				nList.add(elem);
			}
		}
		return nList; 
	}
	
	/**
	 * Inverse une map
	 * @param map
	 * @return
	 */
	public static <V, K> Map<V, K> reverseMap(Map<K, V> map)
	{
	    // A LinkedHashMap keeps the source iteration order; when two keys share a value, the later
	    // entry overwrites the earlier one.
	    Map<V, K> rev = new LinkedHashMap<V, K>();

	    for(Map.Entry<K, V> entry : map.entrySet())
	    {
	        rev.put(entry.getValue(), entry.getKey());
	    }

	    return rev;
	}


	public static interface Predicate<T> {
		boolean apply(T testedItem);
	}
	
	/**
	 * Si la clé ne parse pas en boolean, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean optBooleanFromMap(Map<String, Object> map, String key, boolean defaultValue)
	{
		// Missing keys and null values both fall back to the default.
		if (map != null && map.containsKey(key) && map.get(key) != null)
		{
			// Boolean.parseBoolean never throws: any text other than "true", in any case, gives
			// false, not the default.
			return Boolean.parseBoolean(map.get(key).toString());
		}
		return defaultValue;
	}
	
	/**
	 * Si la clé ne parse pas en int, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static int optIntFromMap(Map<String, Object> map, String key, int defaultValue)
	{
		Integer retour = null;
		if (map != null && map.containsKey(key) && map.get(key) != null)
		{
			try
			{
				// The value is parsed from its toString, so a Double 3.0 gives "3.0", fails, and
				// returns the default.
				retour = Integer.valueOf(map.get(key).toString());
				return retour.intValue();
			} catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Si la clé ne parse pas en String, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String optStringFromMap(Map<String, Object> map, String key, String defaultValue)
	{
		if (map != null && map.containsKey(key) && map.get(key) != null)
		{
			// Any non-null value is returned as its toString, so this never falls back for a
			// present value.
			return map.get(key).toString();
		}
		return defaultValue;
	}
	
	/**
	 * Si la clé ne parse pas en long, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static long optLongFromMap(Map<String, Object> map, String key, long defaultValue)
	{
		Long retour = null;
		if (map != null && map.containsKey(key) && map.get(key) != null)
		{
			try
			{
				// As with ints, a decimal or out-of-range text falls back to the default.
				retour = Long.valueOf(map.get(key).toString());
				return retour.longValue();
			} catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Si la clé ne parse pas en hashmap, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> optHashMapFromMap(Map<String, Object> map, String key,
			HashMap<String, Object> defaultValue)
	{
		if (map != null && map.containsKey(key) && map.get(key) != null)
			if (map.get(key) instanceof HashMap<?,?>)
			{
				try
				{
					// The cast is unchecked at runtime, so keys and values are not verified here;
					// a wrong element type fails later at use.
					return (HashMap<String, Object>) map.get(key);
				} catch (ClassCastException cce)
				{
					return defaultValue;
				}
			}

		return defaultValue;
	}

	/**
	 * Si la clé ne parse pas en liste de hashmap, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> optHashMapListFromMap(Map<String, Object> map, String key,
			List<HashMap<String, Object>> defaultValue)
	{
		if (map != null && map.containsKey(key) && map.get(key) != null)
			if (map.get(key) instanceof List<?>)
			{
				try
				{
					// Only the List itself is checked; its elements are not verified to be
					// HashMaps.
					return (List<HashMap<String, Object>>) map.get(key);
				} catch (ClassCastException cce)
				{
					return defaultValue;
				}
			}

		return defaultValue;
	}
	
	/**
	 * Si la clé ne parse pas en liste, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> optListFromMap(Map<String, Object> map, String key,
			List<Object> defaultValue)
	{
		if (map != null && map.containsKey(key) && map.get(key) != null)
		{
			if (map.get(key) instanceof List<?>)
			{
				// Any List is returned as is, regardless of its element types.
				return (List<Object>) map.get(key);
			}
		}
		return defaultValue;

	}

	/**
	 * Si la clé ne parse pas en liste de string, donne la valeur par défaut
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<String> optStringListFromMap(Map<String, Object> map, String key,
			List<String> defaultValue)
	{
		if (map != null && map.containsKey(key) && map.get(key) != null)
			if (map.get(key) instanceof List<?>)
			{
				try
				{
					// The elements are not checked to be Strings; a mismatch throws
					// ClassCastException where an element is read.
					return (List<String>) map.get(key);
				} catch (ClassCastException cce)
				{
					return defaultValue;
				}
			}

		return defaultValue;
	}
}
