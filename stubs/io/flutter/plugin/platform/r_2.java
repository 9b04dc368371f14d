// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewsController2 (obfuscated r_2): the members
// the code uses. The view hosting itself is the engine's and is left to a subclass.
package io.flutter.plugin.platform;

import android.view.View;

public abstract class r_2 {
    /** accessibilityEventsDelegate */
    public final AccessibilityEventsDelegate h = new AccessibilityEventsDelegate();
    /** channelHandler */
    public K8.m_2 r;

    /** getPlatformViewById: the view with that id, or null when this controller has none. */
    public abstract View g(int viewId);

    /** detachAccessibilityBridge */
    public void l() {
        h.a = null;
    }
}
