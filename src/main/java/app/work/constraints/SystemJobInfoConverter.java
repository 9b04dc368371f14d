/*
 * Keeps a Clock and a ComponentName that names SystemJobService within the application's package,
 * and builds TAG once with Logger.tagWithPrefix.
 */
package app.work.constraints;

import androidx.work.Clock;
import androidx.work.Logger;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

public final class SystemJobInfoConverter {

    public static final String TAG;
    public final ComponentName componentName;
    public final Clock clock;

    static {
        String tag = Logger.tagWithPrefix("SystemJobInfoConverter");
        TAG = tag;
    }

    public SystemJobInfoConverter(Context context, Clock clock) {
        this.clock = clock;
        // ComponentName(Context, Class) takes only the package name from the context it is given.
        Context applicationContext = context.getApplicationContext();
        this.componentName = new ComponentName(applicationContext, SystemJobService.class);
    }
}
