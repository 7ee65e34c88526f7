// Stand-in for the Meizu push SDK's SubAliasStatus (not available here): used as a type only.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
