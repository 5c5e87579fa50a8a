/*
 * Loads a settings file through LanguagesManager with the device language set by a Robolectric
 * qualifier, then checks the locale the application's resources end up with. For the language de,
 * the resources switch to Locale.FRANCE; for en, the language stays English. The JVM default
 * locale is captured when the test instance is built and restored after each test, in case loading
 * changed it.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The languages of the application settings file: a device language that is not allowed gives way
 * to the default one, an allowed one stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguagesManagerTest {

    /**
     * Path of the settings XML on the test classpath, given to loadConfigurationFromFile as it
     * stands.
     */
    private static final String SETTINGS = "com/ralvavan/dp/kioskwidgets/application/configuration/language/settings.xml";

    private final Locale jvmLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(jvmLocale);
    }

    @Test
    @Config(qualifiers = "de")
    public void languageNotAllowedSwitchesToTheDefaultOne() throws Exception {
        load();
        assertEquals(Locale.FRANCE, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }

    @Test
    @Config(qualifiers = "en")
    public void allowedLanguageStays() throws Exception {
        load();
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Loading ends through a callback, so the loop idles the main looper every 5 ms until the
     * callback sets done or 10 s pass; the final assert fails the test on a timeout.
     */
    private static void load() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new LanguagesManager(RuntimeEnvironment.getApplication()).loadConfigurationFromFile(SETTINGS, () -> done.set(true));
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.get());
    }
}
