/*
 * Turns a JSON string into an education data object, building a TincanData from the nested object
 * under the top-level "tincan-lrs" key and returning null when the input is empty or that key is
 * absent.
 */
package com.ralvavan.dp.connection.education.model;

import android.text.TextUtils;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Factory for {@link EducationData}
 * Provide static factory method to build {@link EducationData} object.
 *
 */
public class EducationDataFactory
{
    public static EducationData createEducationData(String json)
    {
        if(!TextUtils.isEmpty(json)) {

            JsonParser parser = new JsonParser();
            Map<String, Object> map = JSONUtils.createMapFromJsonObject(parser.parse(json).getAsJsonObject());
            // The cast on the next line assumes the value under "tincan-lrs" is a Map; any other
            // value type throws ClassCastException.
            if (map != null && map.get("tincan-lrs") != null) {
                return new TincanData((Map<String, Object>) map.get("tincan-lrs"));
            }

        }
        return null;
    }
}
