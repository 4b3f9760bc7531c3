// Stand-in for EmojiCompat, support emoji (not served by any registry): the platform fonts of the
// target devices draw these emoji themselves, so loading is done as soon as init is called and
// process hands the text back unchanged.
package android.support.text.emoji;

public class EmojiCompat {

    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static volatile EmojiCompat sInstance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (sInstance == null) {
            synchronized (EmojiCompat.class) {
                if (sInstance == null) {
                    sInstance = new EmojiCompat();
                }
            }
        }
        return sInstance;
    }

    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    /** Configuration given to init. */
    public abstract static class Config {
    }
}
