// Stand-in for FirebaseInstanceIdService (absent from the firebase-iid jar on the class path, whose
// other classes but FirebaseInstanceId are used as they are): a service that calls onTokenRefresh on
// a worker thread for each com.google.firebase.INSTANCE_ID_EVENT intent it is started with.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
                    onTokenRefresh();
                }
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
