/*
 * Supplies the French or English text for the error-report mail, picked once from the default
 * locale. Callers get the one shared instance from getInstance and look texts up by key with
 * getString. The language and both tables are fixed when that instance is first built.
 */
package com.ralvavan.debugtools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DebugToolsStrings {

    private static DebugToolsStrings instance;

    private Map<String, String> frenchStrings;
    private Map<String, String> englishStrings;

    private String language;

    private DebugToolsStrings() {
        // French is chosen only for an exact match of fr_FR or plain fr; fr_CA, for example,
        // equals neither and gets English.
        if (Locale.getDefault().equals(Locale.FRANCE)
                || Locale.getDefault().equals(Locale.FRENCH)) {
            this.language = "FR";
        } else {
            this.language = "EN";
        }

        this.frenchStrings = new HashMap<String, String>();
        this.frenchStrings.put("debugtools_mail_subject", "Rapport d'Erreur, -appName- Android");
        this.frenchStrings.put("debugtools_mail_header", "Une erreur est survenue lors de votre dernière utilisation de -appName-, cliquez sur 'Envoyer' pour nous permettre de corriger cette erreur.");


        this.englishStrings = new HashMap<String, String>();
        this.englishStrings.put("debugtools_mail_subject", "Error Report, -appName- Android");
        this.englishStrings.put("debugtools_mail_header", "An error occured in your last session with -appName-, please click 'Send' to help us fixing this problem.");

    }

    /**
     * Synchronized, so two threads making the first call cannot each build an instance. A locale
     * change after the first call is never seen.
     */
    public synchronized static DebugToolsStrings getInstance() {
        if (DebugToolsStrings.instance == null) {
            DebugToolsStrings.instance = new DebugToolsStrings();
        }
        return DebugToolsStrings.instance;
    }

    /**
     * A key missing from the map gives null, not the empty string. The -appName- token inside the
     * values is returned as it stands.
     */
    public final String getString(final String key) {
        String returnValue = "";
        if (this.language.equals("FR")) {
            returnValue = this.frenchStrings.get(key);
        } else if (this.language.equals("EN")) {
            returnValue = this.englishStrings.get(key);
        }
        return returnValue;
    }


}
