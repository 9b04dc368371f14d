// Stands for emoji2's EmojiCompat.MetadataRepoLoader (renamed emoji.MetadataLoader): loads the emoji
// metadata and tells the callback.
package emoji;

import android.support.v4.media.session.b_2;

public interface MetadataLoader {
    void load(b_2 callback);
}
