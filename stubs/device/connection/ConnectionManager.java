// Stands for Firebase Messaging's bind to the app's messaging service (no registry serves
// Firebase as a jar): hands the intent to the app's own "com.google.firebase.MESSAGING_EVENT"
// service, here by starting it, and gives a finished task.
package device.connection;

import android.content.Context;
import android.content.Intent;

import tasks.ResultValue;

public final class ConnectionManager {
    private ConnectionManager() {
    }

    public static ResultValue start(Context context, Intent intent, boolean isForeground) {
        Intent service = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        service.putExtra("wrapped_intent", intent);
        try {
            context.startService(service);
            return ResultValue.completed(null, null);
        } catch (RuntimeException e) {
            return ResultValue.completed(null, e);
        }
    }
}
