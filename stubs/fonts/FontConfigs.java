// Stands for emoji2's DefaultEmojiCompatConfig (renamed fonts.FontConfigs): finds the system app that
// provides the emoji font and builds the config that loads from it; null when no such provider is installed.
package fonts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.provider.FontRequest;
import emoji.FontMetadataLoader;
import emoji.MetadataLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FontConfigs {
    private static final String INTENT_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT";
    private static final String DEFAULT_EMOJI_QUERY = "emojicompat-emoji-font";

    private FontConfigs() {
    }

    public static Config findProviderConfig(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> providers = pm.queryIntentContentProviders(new Intent(INTENT_LOAD_EMOJI_FONT), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            List<byte[]> certs = new ArrayList<>();
            try {
                @SuppressWarnings("deprecation")
                Signature[] signatures = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                if (signatures != null) {
                    for (Signature signature : signatures) {
                        certs.add(signature.toByteArray());
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            FontRequest request = new FontRequest(provider.authority, provider.packageName, DEFAULT_EMOJI_QUERY,
                    Collections.singletonList(certs));
            return new Config(new FontMetadataLoader(context, request));
        }
        return null;
    }

    /** The emoji config: the loader of its metadata. */
    public static final class Config {
        public final MetadataLoader loader;

        public Config(MetadataLoader loader) {
            this.loader = loader;
        }
    }
}
