// Stand-in for the Tencent IM SDK's TIMConversationType (not available here): only one-to-one chats exist.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
