package headphones;

import android.os.Binder;

/** The binder that NotificationService returns from onBind; it carries the service to the bound client. */
public final class NotificationBinder extends Binder {
    public final DeviceInfo service;

    public NotificationBinder(DeviceInfo service) {
        this.service = service;
    }
}
