/*
 * Stands in for the Android application context that some com.sb.data classes read while they
 * load (DocumentDisplay's constants call SbApplication.getAppContext().getString), so the server
 * can build those classes on a plain JVM.
 */
package stubserver;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.calnorel.SbApplication;

import java.lang.reflect.Field;

/** Installs a minimal context whose strings are the resource entry names. */
final class AndroidContext {

    private AndroidContext() {
    }

    /**
     * Does nothing when the app already has a context (the server runs inside a Robolectric test)
     * or when this class was loaded by Robolectric's sandbox.
     */
    static synchronized void installIfMissing() {
        if (SbApplication.getAppContext() != null
                || AndroidContext.class.getClassLoader().getClass().getName().contains("Sandbox")) {
            return;
        }
        try {
            final Resources res = new Resources((ClassLoader) null) {
                @Override
                public String getString(int id) {
                    return name(id);
                }

                @Override
                public CharSequence getText(int id) {
                    return name(id);
                }
            };
            Context ctx = new ContextWrapper(null) {
                @Override
                public Resources getResources() {
                    return res;
                }
            };
            Field f = SbApplication.class.getDeclaredField("appContext");
            f.setAccessible(true);
            f.set(null, ctx);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String name(int id) {
        try {
            for (Field f : Class.forName("com.calnorel.R$string").getFields()) {
                if (f.getInt(null) == id) {
                    return f.getName();
                }
            }
        } catch (ReflectiveOperationException e) {
            // no R on the class path: fall through
        }
        return "string" + id;
    }
}
