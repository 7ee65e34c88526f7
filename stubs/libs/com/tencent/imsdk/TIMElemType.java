// Stand-in for the Tencent IM SDK's TIMElemType (not available here): only text elements exist.
package com.tencent.imsdk;

public enum TIMElemType {
    Text
}
