// Stand-in for the Meizu push SDK's SubTagsStatus (not available here): used as a type only.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
