// Stands for emoji2's EmojiCompatInitializer.BackgroundDefaultLoader (renamed support.FontLoadTask): the
// context its default emoji config is looked up with.
package support;

import android.content.Context;

public class FontLoadTask {
    public final Context context;

    public FontLoadTask(Context context) {
        this.context = context;
    }
}
