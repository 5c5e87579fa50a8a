package com.ralvavan.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * JSONUtils class contains useful functions to tread JSON files or Strings.
 *
 */
public class JSONUtils
{
    /**
     * Create a hash map object from a JSON file located at the given path.
     * @param filePath - The path of the JSON file you want to tread.
     * @return The converted HashMap or an empty HashMap if an issue occurred.
     */
    public static HashMap<String, Object> createMapFromJSONFile(String filePath)
    {
        FileReader reader = null;
        JsonElement root = null;
        JsonParser jsonParser = new JsonParser();

        try
        {
            reader = new FileReader(filePath);
            // Parse errors and a missing file are swallowed, so root stays null and the method
            // falls through to the empty-map return below.
            root = jsonParser.parse(reader);
        }
        catch (JsonIOException e)
        {
        }
        catch (JsonSyntaxException e)
        {
        }
        catch(FileNotFoundException e)
        {
        }
        finally
        {
            // Runs on every path, including when the FileReader constructor threw and reader is
            // still null.
            IOUtils.closeQuietly(reader);
        }

        // A null root, or a top-level array or primitive, yields an empty map rather than an
        // exception.
        if (!(root instanceof JsonObject))
            return new HashMap<String, Object>();

        return createMapFromJsonObject(root.getAsJsonObject());
    }

    /**
     * Convert the given String into a HashMap.
     * @param jsonString - The String you want to convert.
     * @return The converted HashMap or an empty HashMap if the String is not a JSON object.
     */
    public static HashMap<String, Object> dictionaryWithJSONString(String jsonString){
        HashMap<String, Object> dictionary = new HashMap<String, Object>();
        JsonParser parser = new JsonParser();
        // Unlike the file variant, nothing here catches parse failures, so malformed input
        // propagates to the caller.
        JsonElement root = parser.parse(jsonString);
        // Only a top-level object is converted; any other JSON value leaves the empty map in
        // place.
        if (root instanceof JsonObject)
            dictionary = createMapFromJsonObject(root.getAsJsonObject());
        return dictionary;
    }

    /**
     * Convert the given JSON String into an array list.
     * @param jsonString - The String you want to convert.
     * @return The converted array list or an empty array list if the String is not a JSON array.
     */
    public static List<String> createListFromJsonArray(String jsonString){
        List<String> results = new ArrayList<String>();
        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(jsonString);
        // A non-array root gives an empty list; parse failures are not caught here.
        if (root instanceof JsonArray)
            results = createListFromJsonArray(root.getAsJsonArray());
        return results;
    }

    /**
     * Convert the given JSON array into a list of Strings.
     * @param jsonArray - Object containing json array.
     * @return The converted list.
     */
    public static List<String> createListFromJsonArray(JsonArray jsonArray) {
        List<String> results = new ArrayList<String>();
        for (JsonElement jsonElement : jsonArray){
            // Every element is turned into a string via getAsString(), so the array is expected to hold
            // primitives.
            results.add(jsonElement.getAsString());
        }
        return results;
    }

    /**
     * Convert the given JSON object into a HashMap.
     * @param jObject - The JSON object you want to convert.
     * @return The converted HashMap.
     */
    public static HashMap<String, Object> createMapFromJsonObject(JsonObject jObject)
    {
        HashMap<String, Object> dictionary = new HashMap<String, Object>();

        // Iterates the object's member map directly, so a key that maps to JSON null is kept with
        // a null value.
        for (Map.Entry<String, JsonElement> jEntry: jObject.entrySet())
        {
            String key = jEntry.getKey();
            Object value = getValueFromJsonElement(jEntry.getValue());
            dictionary.put(key, value);
        }

        return dictionary;
    }

    /**
     * Create an object from the given JSON element.
     * @param jsonElement - Object containing json data.
     */
    public static Object getValueFromJsonElement(JsonElement jsonElement){
        Object rawValue = null;

        if (jsonElement instanceof JsonObject)
            rawValue = createMapFromJsonObject(jsonElement.getAsJsonObject());
        else if (jsonElement instanceof JsonArray){
            JsonArray jArray = jsonElement.getAsJsonArray();
            // Preallocates the list to the array's size; elements are still appended in order
            // below.
            ArrayList<Object> array = new ArrayList<Object>(jArray.size());

            Iterator<JsonElement> jsonIter = jArray.iterator();
            while(jsonIter.hasNext())
            {
                JsonElement jElement = jsonIter.next();
                array.add(getValueFromJsonElement(jElement));
            }
            rawValue = array;
        }
        else if (jsonElement instanceof JsonNull)
            rawValue = null;
        else
        {
            JsonPrimitive jPrimitive = jsonElement.getAsJsonPrimitive();
            if (jPrimitive.isBoolean())
            {
                rawValue = jPrimitive.getAsBoolean();
            }
            else if (jPrimitive.isString())
            {
                // String primitives are checked before numbers, so "12" stays a String and never
                // becomes a BigInteger.
                rawValue = jPrimitive.getAsString();
            }
            else
            {
                String val = jPrimitive.getAsString();
                try
                {
                    // Integral text such as "42" becomes BigInteger, which never overflows however
                    // many digits it has.
                    rawValue = new BigInteger(val);
                }
                catch (NumberFormatException nfe)
                {
                    // Text with a fraction or exponent, such as "1.5" or "1e3", fails BigInteger
                    // and falls back to BigDecimal.
                    rawValue = new BigDecimal(val);
                }
            }
        }
        return rawValue;
    }
}
