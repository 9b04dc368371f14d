// Stand-in for the Flutter engine's localization plugin handler, shipped merged under the obfuscated name
// dispatch.IndexedListener (kind 2, the only kind the tree creates): it answers Dart's string resource
// requests from the app's resources, in the requested locale when one is given.
package dispatch;

import android.content.Context;
import android.content.res.Configuration;
import app.locale.LocaleHelper;
import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

public final class IndexedListener implements LocalizationChannel.LocalizationMessageHandler {
    private final Object owner;

    public IndexedListener(Object owner, int kind) {
        this.owner = owner;
    }

    @Override
    public String getStringResource(String key, String localeString) {
        Context context = ((LocaleHelper) owner).context;
        Context localContext = context;
        if (localeString != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(LocaleHelper.parseLocale(localeString));
            localContext = context.createConfigurationContext(config);
        }
        int id = localContext.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? localContext.getResources().getString(id) : null;
    }
}
