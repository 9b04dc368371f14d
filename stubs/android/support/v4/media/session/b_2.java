// Stand-in for a merged support-library class (obfuscated as android.support.v4.media.session.b_2):
// media3's Util.areEqual (j), and emoji2's EmojiCompat.MetadataRepoLoaderCallback, told when the emoji
// metadata has loaded (onLoaded) or failed to load (u).
package android.support.v4.media.session;

import java.util.Objects;

public abstract class b_2 {
    protected b_2() {
    }

    public static boolean j(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** The loaded metadata (emoji2's MetadataRepo; the stand-in loaders hand over the emoji Typeface). */
    public abstract void onLoaded(Object metadata);

    public abstract void u(Throwable throwable);
}
