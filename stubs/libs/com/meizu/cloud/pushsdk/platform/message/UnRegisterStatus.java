// Stand-in for the Meizu push SDK's UnRegisterStatus (not available here): used as a type only.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
