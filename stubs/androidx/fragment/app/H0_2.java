// Stand-in for androidx.fragment's FragmentStateManager under its obfuscated name: c is its fragment.
package androidx.fragment.app;

public class H0_2 {
    public final Fragment c;

    public H0_2(Fragment fragment) {
        this.c = fragment;
    }
}
