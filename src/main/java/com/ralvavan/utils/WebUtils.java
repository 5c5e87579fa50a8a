package com.ralvavan.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Web related helpers.
 */
public class WebUtils
{

    /**
     * @return true when the text is an e-mail address
     */
    public static boolean validateEmail(String email)
    {
        // Null and empty text are rejected before the pattern is run.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
