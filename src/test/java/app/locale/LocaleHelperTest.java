/*
 * Checks that configuring two locales sends setLocale on flutter/localization, each locale
 * flattened to language, country, script and variant, with missing parts as empty strings.
 */
package app.locale;

import static org.junit.Assert.assertTrue;

import console.DartConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    @Test
    public void configurationChangeSendsSetLocale() {
        DartConsole app = new DartConsole(System.out);
        app.configure("zh-Hant-TW,en-US");
        assertTrue(app.events.toString(), app.events.contains(
                "event flutter/localization setLocale [zh, TW, Hant, , en, US, , ]"));
    }
}
