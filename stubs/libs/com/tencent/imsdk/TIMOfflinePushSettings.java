// Stand-in for the Tencent IM SDK's TIMOfflinePushSettings (not available here): only the on/off
// flag; TIMManager.setOfflinePushSettings stores it.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
