// Stand-in for the Meizu push SDK's PushNotificationBuilder (not available here): used as a type only.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
