// Stand-in for Flutter's PlatformViewsChannel.PlatformViewTouch (obfuscated K8.k_2): a is the view id.
package K8;

public class k_2 {
    public final int a;

    public k_2(int viewId) {
        this.a = viewId;
    }
}
