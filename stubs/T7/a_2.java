// Stand-in for RxAndroidBle's location-services check (obfuscated T7.a_2; the code also names it
// app.network.NetworkObserver): mode 0 below API 26, 1 from API 26.
package T7;

public final class a_2 {
    public final int a;

    public a_2(int mode) {
        this.a = mode;
    }
}
