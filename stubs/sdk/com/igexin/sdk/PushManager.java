// Stand-in for the GeTui push SDK's PushManager: gives this device a client id (made once per
// process) and delivers it, and the payloads PushCloud sends, to the registered intent service.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String CLIENT_ID = UUID.randomUUID().toString().replace("-", "");

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean initialized;
    private Class<?> serviceClass;
    private GTIntentService service;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        this.context = context.getApplicationContext();
        initialized = true;
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.context = context.getApplicationContext();
        serviceClass = intentServiceClass;
        service = null;
        deliverClientId();
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return initialized ? CLIENT_ID : null;
    }

    /** Called by PushCloud: hands a payload for this device to the intent service's callback. */
    boolean receive(String clientId, byte[] payload) {
        if (!initialized || serviceClass == null || !CLIENT_ID.equals(clientId)) {
            return false;
        }
        main.post(() -> service().onReceiveMessageData(context, new GTTransmitMessage(payload)));
        return true;
    }

    private void deliverClientId() {
        if (initialized && serviceClass != null) {
            main.post(() -> service().onReceiveClientId(context, CLIENT_ID));
        }
    }

    private GTIntentService service() {
        if (service == null) {
            try {
                service = (GTIntentService) serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + serviceClass, e);
            }
        }
        return service;
    }
}
