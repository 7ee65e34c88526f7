// Stand-in for the Huawei HMS push SDK's PushReceiver (not available here): a receiver base with the
// callbacks the app overrides. Without the vendor SDK nothing calls them; onReceive ignores intents.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onToken(Context context, String token, Bundle bundle) {
    }
}
