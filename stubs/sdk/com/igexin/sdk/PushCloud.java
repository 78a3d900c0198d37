// Stand-in for the GeTui push cloud (the vendor's server side): a run or a test pushes a payload
// to a client id, as the app's backend would through the cloud; it reaches this device's intent
// service when the id is this device's.
package com.igexin.sdk;

public class PushCloud {
    /** Returns true when the id is this device's and the payload is on its way (main looper). */
    public static boolean push(String clientId, byte[] payload) {
        return PushManager.getInstance().receive(clientId, payload);
    }
}
