package com.ralvavan.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * String helpers.
 */
public class StringUtils
{

    /**
     * @return the first of the strings that is neither null nor empty, null if there is none
     */
    public static String firstNonNullOrEmpty(String... strings)
    {
        if (strings != null)
        {
            for (String string : strings)
            {
                // Only null and "" are skipped. A string of spaces is returned.
                if (!TextUtils.isEmpty(string))
                    return string;
            }
        }
        return null;
    }

    /**
     * @return the string, or an empty string for null
     */
    public static String getStringNotNull(String string)
    {
        return string == null ? "" : string;
    }

    /**
     * Copies at most count bytes of src into dst, stopping at the end of src; the rest of the
     * first count bytes of dst is filled with zeros.
     */
    public static void strcpy(byte[] dst, byte[] src, int count)
    {
        // Never writes past dst, and a negative count does nothing. Example: dst of 8, src of 3
        // and count 5 copy 3 bytes, write 2 zeros, and leave the last 3 bytes of dst untouched.
        int length = Math.min(count, dst.length);
        for (int i = 0; i < length; i++)
        {
            dst[i] = (src != null && i < src.length) ? src[i] : 0;
        }
    }

    /**
     * @return the strings joined with commas, null for a null list
     */
    public static String arrayToCommaSeparatedString(List<String> strings)
    {
        if (strings == null)
            return null;
        // An empty list gives "". Commas inside the strings are not escaped.
        return TextUtils.join(",", strings);
    }

    /**
     * @return the entries of the bundle as "key=value" pairs separated by commas, between braces
     */
    public static String bundleToString(Bundle bundle)
    {
        if (bundle == null)
            return "null";
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (String key : bundle.keySet())
        {
            if (!first)
                builder.append(", ");
            // A null value appears as "null".
            builder.append(key).append('=').append(bundle.get(key));
            first = false;
        }
        return builder.append('}').toString();
    }
}
