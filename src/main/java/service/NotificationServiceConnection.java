package service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.galvemex.chb.control.MainActivity;
import com.galvemex.chb.control.find_headphones.NotificationService;
import headphones.NotificationBinder;

/** Hands the bound NotificationService to the activity, and takes it back when the service goes away. */
public final class NotificationServiceConnection implements ServiceConnection {
    private final MainActivity activity;
    /** The callback kind that MainActivity passes. */
    private final int kind;

    public NotificationServiceConnection(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.notificationService = (NotificationService) ((NotificationBinder) service).service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.notificationService = null;
    }
}
