// Stand-in for the Flutter engine's io.flutter.embedding.engine.systemchannels.LocalizationChannel: the
// "flutter/localization" method channel. Dart asks it for string resources ("Localization.getStringResource",
// answered by the handler the localization plugin installs); the plugin sends "setLocale" through `channel`.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;

public class LocalizationChannel {
    public interface LocalizationMessageHandler {
        String getStringResource(String key, String localeString);
    }

    public final MethodChannel channel;
    private LocalizationMessageHandler localizationMessageHandler;

    public LocalizationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, "flutter/localization");
        channel.setMethodCallHandler((call, result) -> {
            if (localizationMessageHandler == null) {
                return;
            }
            if ("Localization.getStringResource".equals(call.method)) {
                Map<?, ?> arguments = (Map<?, ?>) call.arguments;
                result.success(localizationMessageHandler.getStringResource(
                        (String) arguments.get("key"), (String) arguments.get("locale")));
            } else {
                result.notImplemented();
            }
        });
    }

    public void setLocalizationMessageHandler(LocalizationMessageHandler localizationMessageHandler) {
        this.localizationMessageHandler = localizationMessageHandler;
    }
}
