// Stand-in for the Meizu push SDK's MzPushMessage (not available here): used as a type only.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
