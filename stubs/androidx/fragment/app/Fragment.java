// Stand-in for androidx.fragment's Fragment (an AAR), with the one member app.dispatch.DispatchTask kind 17
// calls. The real getEnterTransitionCallback() is package-private, so the served class cannot serve that call.
package androidx.fragment.app;

public class Fragment {
    /** The shared-element callback of the fragment's enter transition (none set). */
    public Object getEnterTransitionCallback() {
        return null;
    }
}
