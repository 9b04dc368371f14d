// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewsController (obfuscated s_2): the members
// the code uses. The view hosting itself is the engine's and is left to a subclass.
package io.flutter.plugin.platform;

import android.view.View;

public abstract class s_2 {
    /** The controller's handler of platform view channel requests; b is the controller it serves. */
    public abstract static class ChannelHandler implements K8.m_2 {
        public final Object b;

        protected ChannelHandler(Object controller) {
            this.b = controller;
        }
    }

    /** accessibilityEventsDelegate */
    public final AccessibilityEventsDelegate i = new AccessibilityEventsDelegate();
    /** channelHandler */
    public ChannelHandler V;
    /** synchronizeToNativeViewHierarchy */
    public boolean w = true;

    /** getPlatformViewById */
    public abstract View g(int viewId);

    /** usesVirtualDisplay */
    public abstract boolean j(int viewId);

    /** detachAccessibilityBridge */
    public void l() {
        i.a = null;
    }
}
