package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.EducationDataFactory;

/**
 * The settings file (Meta Data)
 * 
 * 
 */
class ApplicationData {

	private String _metadatas = null;
	private static final String APPLICATION_METADATAS_KEY = "ApplicationSettingsMetaData";

	private static final String ACCOUNT_PREF = "AccountPref";

	/**
	 * ApplicationData constructor<br>
	 *
	 * @param context Activity Context or Application Context
	 */
	ApplicationData(Context context) {
		load(context);
	}

	/**
	 * load metadatas from shared preferences<br>
	 *
	 * @param context Activity Context or Application Context
	 */
	private final void load(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		_metadatas = pref.getString(APPLICATION_METADATAS_KEY, "");

	}

	/**
	 * save metadatas in shared preferences<br>
	 *
	 * @param context Activity Context or Application Context
	 */
	final void save(Context context) {
		// Uses the same preference file and key as load, so a saved value is read back on the next
		// construction.
		SharedPreferences.Editor prefEditor = context.getSharedPreferences(ACCOUNT_PREF,
				Context.MODE_PRIVATE).edit();
		prefEditor.putString(APPLICATION_METADATAS_KEY, _metadatas);
		prefEditor.commit();
	}

    /**
     * Set application metadatas
     * @param metaData Metadatas
     */
    void setMetaData( String metaData ) {
        _metadatas = metaData;
    }

    /**
     * Get application metadatas
     * @return Metadatas
     */
    String getMetaData() {
        return _metadatas;
    }

    /**
     * Parsed again from the stored string on every call.
     */
    public EducationData getEducationData() {
        return EducationDataFactory.createEducationData( _metadatas );
    }
}
