// Stand-in for CallbackManager of the Facebook SDK (see com.facebook.FacebookSdk): the activity
// hands it its results, and the log-in result goes on to com.facebook.login.LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return requestCode == LoginManager.LOGIN_REQUEST_CODE
                            && LoginManager.getInstance().onActivityResult(this, resultCode, data);
                }
            };
        }
    }
}
