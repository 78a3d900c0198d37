package com.example.orangebird.utils;

import com.igexin.sdk.PushService;

/**
 * The push service the GeTui SDK runs; the SDK supplies all of its behaviour.
 */
public class GeTuiService extends PushService {
}
