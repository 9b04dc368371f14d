// Stand-in for Flutter's PlatformViewsChannel.PlatformViewsHandler (obfuscated K8.m_2): the platform
// view requests that arrive from Dart.
package K8;

public interface m_2 {
    /** synchronizeToNativeViewHierarchy */
    void c(boolean yes);

    /** setDirection(viewId, direction) */
    void e(int viewId, int direction);

    /** resize(request, onComplete) */
    void f(l_2 request, K3.f_2 onComplete);

    /** createForPlatformViewLayer(request) */
    void h(j request);

    /** offset(viewId, top, left) */
    void i(int viewId, double top, double left);

    /** clearFocus(viewId) */
    void k(int viewId);

    /** onTouch(touch) */
    void m(k_2 touch);

    /** createForTextureLayer(request): the texture id */
    long n(j request);

    /** dispose(viewId) */
    void o(int viewId);
}
