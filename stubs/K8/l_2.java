// Stand-in for Flutter's PlatformViewsChannel.PlatformViewResizeRequest (obfuscated K8.l_2): a is the view id.
package K8;

public class l_2 {
    public final int a;

    public l_2(int viewId) {
        this.a = viewId;
    }
}
