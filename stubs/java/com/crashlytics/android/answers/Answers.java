// Stand-in for Crashlytics Answers (not served by any registry): Answers events go to a remote
// service, so logging them does nothing.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logInvite(InviteEvent event) {
    }
}
