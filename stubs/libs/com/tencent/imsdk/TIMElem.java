// Stand-in for the Tencent IM SDK's TIMElem (not available here): base of a message's elements.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
