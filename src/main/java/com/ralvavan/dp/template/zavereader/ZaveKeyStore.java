/*
 * Persists the accepted version hash in private SharedPreferences, loaded at construction with
 * empty-string defaults.
 */
package com.ralvavan.dp.template.zavereader;

import android.content.Context;
import android.content.SharedPreferences;

public final class ZaveKeyStore {

    private SharedPreferences prefs;

    /**
     * Package-private so that the controller reads it directly; saveKeyHash updates it and stores
     * it with commit before returning.
     */
    String keyHash;

    private String aveUrl;

    public ZaveKeyStore(Context context) {
        this.prefs = context.getSharedPreferences("ZaveReaderPreferences", Context.MODE_PRIVATE);
        this.keyHash = this.prefs.getString("KeyHash", "");
        this.aveUrl = this.prefs.getString("KeyAveUrl", "");
    }

    public void saveKeyHash(String keyHash) {
        this.keyHash = keyHash;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("KeyHash", this.keyHash);
        editor.putString("KeyAveUrl", this.aveUrl);
        editor.commit();
    }
}
