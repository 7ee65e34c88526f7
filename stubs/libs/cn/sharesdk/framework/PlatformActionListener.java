// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not available here): the
// share result callback, called on the main thread by OnekeyShare.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
