/*
 * Connects an Android context to a Flutter localization channel. It registers a message handler on
 * the channel and sends the configured locale list over it as a flat list of strings. parseLocale
 * turns a tag string into a Locale.
 */
package app.locale;

import io.flutter.plugin.common.MethodChannel;

import dispatch.IndexedListener;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

import java.util.ArrayList;
import java.util.Locale;

public final class LocaleHelper {
    public final Context context;
    public final LocalizationChannel session;

    public LocaleHelper(Context context, LocalizationChannel session) {
        // The listener is built with this before the fields are set. It is registered on the
        // channel last, after both fields hold their values.
        IndexedListener listener = new IndexedListener(this, 2);
        this.context = context;
        this.session = session;
        session.setLocalizationMessageHandler(listener);
    }

    // Accepts language[-Script][-REGION], with '_' or '-' as separator.
    public static Locale parseLocale(String localeString) {
        Locale.Builder builder = new Locale.Builder();
        // Example: zh_Hant_TW becomes zh-Hant-TW and splits into zh, Hant and TW. Hant has four
        // letters, so it becomes the script and index moves to 2, where TW sets the region. In
        // en-419, 419 becomes the region, and any subtags after the region are ignored.
        String[] subtags = localeString.replace('_', '-').split("-");
        builder.setLanguage(subtags[0]);

        int index = 1;
        if (subtags.length > 1 && subtags[1].length() == 4) {
            builder.setScript(subtags[1]);
            index++;
        }

        if (subtags.length > index
                && subtags[index].length() >= 2
                && subtags[index].length() <= 3) {
            builder.setRegion(subtags[index]);
        }

        return builder.build();
    }

    public final void notifyLocaleChanged(Configuration config) {
        ArrayList locales = new ArrayList();
        LocaleList localeList = config.getLocales();
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }
        // Four entries per locale: language, country, script, variant.
        ArrayList localeData = new ArrayList();
        for (Locale locale : (ArrayList<Locale>) locales) {
            locale.getLanguage();
            locale.getCountry();
            locale.getVariant();
            localeData.add(locale.getLanguage());
            localeData.add(locale.getCountry());
            localeData.add(locale.getScript());
            localeData.add(locale.getVariant());
        }
        ((MethodChannel) session.channel).invokeMethod("setLocale", localeData, null);
    }
}
