/*
 * Registers a method channel named sqlite3_flutter_libs when attached to a Flutter engine, sending
 * its calls to an O_2 handler, and releases the channel on detach.
 */
package app.sqlite.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import androidx.lifecycle.O_2;

// flutter sqlite plugin
public class SqlitePlugin implements FlutterPlugin
{
    public MethodChannel channel;
    
    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding)
    {
        channel = new MethodChannel(binding.getBinaryMessenger(), "sqlite3_flutter_libs");
        channel.setMethodCallHandler(new O_2());
    }
    
    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding)
    {
        // Lets a detach with no prior attach, or a repeated detach, pass without error.
        if (channel != null)
        {
            // Clearing the handler first stops further channel calls reaching O_2.
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }
}
