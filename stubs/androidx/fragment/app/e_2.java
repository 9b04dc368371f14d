// Stand-in for androidx.fragment's special-effects animation operation (obfuscated): c is its effect, whose
// animator a is told (c) when the view transition of the operation has ended.
package androidx.fragment.app;

public class e_2 {
    public interface Animator {
        void c(e_2 operation);
    }

    public static class Effect {
        public final Animator a;

        public Effect(Animator a) {
            this.a = a;
        }
    }

    public final Effect c;

    public e_2(Effect c) {
        this.c = c;
    }
}
