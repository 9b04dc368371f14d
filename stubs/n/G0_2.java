// Stand-in for AppCompat's ResourceManagerInternal (obfuscated as n.G0_2).
package n;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class G0_2 {
    /** getDrawable(context, resId) */
    public Drawable c(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
