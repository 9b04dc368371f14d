// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewsAccessibilityDelegate (obfuscated l_2).
package io.flutter.plugin.platform;

import android.view.View;

public interface l_2 {
    /** attachAccessibilityBridge */
    void d(io.flutter.view.m_2 accessibilityBridge);

    /** getPlatformViewById */
    View g(int viewId);

    /** usesVirtualDisplay */
    boolean j(int viewId);

    /** detachAccessibilityBridge */
    void l();
}
