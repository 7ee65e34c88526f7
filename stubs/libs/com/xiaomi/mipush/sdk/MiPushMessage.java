// Stand-in for the Xiaomi push SDK's MiPushMessage (not available here): used as a type only.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
