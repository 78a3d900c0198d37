// Stand-in for the GeTui push SDK's PushService: the service the app names in initialize();
// the push connection itself is PushManager/PushCloud here, so it binds nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
