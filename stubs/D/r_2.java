// Stand-in for the notification builder that the code calls under obfuscated names (androidx's
// NotificationCompat.Builder as the app ships it): G is the notification being built, e and f the title
// and text, k the priority, g the content intent; b() builds a real android.app.Notification.
package D;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

public final class r_2 {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    public final Notification G = new Notification();
    public CharSequence e;
    public CharSequence f;
    public int k;
    public PendingIntent g;

    public r_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        G.when = System.currentTimeMillis();
    }

    /** Limits a text to the length a notification keeps. */
    public static CharSequence c(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    /** Sets or clears a notification flag. */
    public void d(int mask, boolean value) {
        if (value) {
            G.flags |= mask;
        } else {
            G.flags &= ~mask;
        }
    }

    /** Sets the notification sound. */
    public void f(Uri sound) {
        G.sound = sound;
        G.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
    }

    @SuppressWarnings("deprecation")
    public Notification b() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setWhen(G.when)
                .setSmallIcon(G.icon)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setSound(G.sound, G.audioAttributes)
                .setPriority(k)
                .setAutoCancel((G.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Notification notification = builder.build();
        notification.flags |= G.flags;
        return notification;
    }
}
