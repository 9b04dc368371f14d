/*
 * Mutable toast display settings: enabled by default, start-bottom gravity, offsets and padding of
 * 4 on each axis.
 */
package app.ui.toast;

import android.view.Gravity;

public final class ToastConfig
{
    public boolean enabled = true;
    public int gravity = Gravity.START | Gravity.BOTTOM; // start-bottom
    public float offsetX = 4;
    public float offsetY = 4;

    public float paddingX = 4;
    public float paddingY = 4;
}
