// Stand-in for EmojiCompat's bundled-font config, support emoji-bundled (not served by any
// registry): no font is bundled; EmojiCompat uses the platform's emoji.
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
    }
}
