// Stands for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (renamed emoji.FontMetadataLoader;
// emoji2 keeps it private): fetches the emoji font from its provider on the loading executor and tells the
// callback. The Typeface stands in for the MetadataRepo that emoji2 builds from the font.
package emoji;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;
import android.support.v4.media.session.b_2;
import java.util.concurrent.Executor;

public class FontMetadataLoader implements MetadataLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final FontRequest request;
    private b_2 callback;

    public FontMetadataLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void load(b_2 callback) {
        Executor target;
        synchronized (lock) {
            this.callback = callback;
            // With no executor set, the font loads on the calling thread here, whereas emoji2
            // creates its own background executor for the load.
            target = executor != null ? executor : Runnable::run;
        }
        target.execute(this::loadFont);
    }

    private void loadFont() {
        b_2 cb;
        synchronized (lock) {
            cb = callback;
        }
        try {
            FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
            if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
                throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
            }
            FontsContract.FontInfo[] fonts = result.getFonts();
            if (fonts == null || fonts.length == 0) {
                throw new RuntimeException("fetchFonts failed (empty result)");
            }
            Typeface typeface = FontsContract.buildTypeface(context, null, fonts);
            if (typeface == null) {
                throw new RuntimeException("Unable to open file.");
            }
            cb.onLoaded(typeface);
        } catch (Throwable t) {
            cb.u(t);
        }
    }
}
