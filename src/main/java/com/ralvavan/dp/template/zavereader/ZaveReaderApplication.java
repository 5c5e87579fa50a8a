/*
 * Sets up process-wide connection settings once, when the app starts. ConnectionHelper's handler
 * is created first, then the language configuration is loaded from a classpath XML file. The
 * licence list is cleared, then filled from the market config string resource. One value, compared
 * ignoring case, selects market id "4" and its licence entry, and any other value gives "2" and
 * the other entry. After each configuration change, the language chosen by LanguagesManager is
 * applied again.
 */
package com.ralvavan.dp.template.zavereader;

import android.app.Application;
import android.content.res.Configuration;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.application.configuration.language.LanguagesManager;
import com.infostant.asanext.R;

public class ZaveReaderApplication extends
        Application {

    private LanguagesManager _languagesManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionHelper.initHandler();
        _languagesManager = new LanguagesManager(this.getApplicationContext());
        _languagesManager.loadConfigurationFromFile("com/ralvavan/dp/template/resources/aveappsettings.xml");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();

        if (getResources().getString(R.string.afdptzr_public_market_cfg).equalsIgnoreCase("amazon")) {
            ConnectionGlobals.MARKET_TYPE_ID = "4";
            ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.amazon.singledoc");
        } else {
            ConnectionGlobals.MARKET_TYPE_ID = "2";
            ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.singledoc");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _languagesManager.applyApprovedLanguage();
    }
}
