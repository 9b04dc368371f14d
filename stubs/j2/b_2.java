// Stand-in for WorkManager's CancelWorkRunnable.forTag (obfuscated j2.b_2, kind 1): cancels all work with a tag.
package j2;

import a2.p_2;

public final class b_2 extends d_2 {
    private final p_2 workManager;
    private final String tag;

    public b_2(p_2 workManager, String tag, int kind) {
        this.workManager = workManager;
        this.tag = tag;
    }

    @Override
    protected void cancel() {
        workManager.workByTag.remove(tag);
    }
}
