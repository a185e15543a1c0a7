// Stand-in for the TapTap SDK's player profile (see TapLoginHelper).
package com.taptap.sdk;

public class Profile {
    private final String name;
    private final String openid;

    public Profile(String name, String openid) {
        this.name = name;
        this.openid = openid;
    }

    public String getName() {
        return name;
    }

    public String getOpenid() {
        return openid;
    }
}
