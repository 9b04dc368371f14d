// Stand-in for WorkManager's androidx.work.impl.foreground.SystemForegroundService, the service that shows the
// notifications of foreground work (like the other androidx.work stand-ins here): cancelNotification removes one.
package androidx.work.impl.foreground;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemForegroundService extends Service {
    NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void cancelNotification(int notificationId) {
        this.mNotificationManager.cancel(notificationId);
    }
}
