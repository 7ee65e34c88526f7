// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not available here): a share target,
// known to the app by its name ("Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone").
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
