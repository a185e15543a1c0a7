// Stand-in for the TapTap SDK's access token (see TapLoginHelper).
package com.taptap.sdk;

public class AccessToken {
    public final String kid;

    public AccessToken(String kid) {
        this.kid = kid;
    }

    @Override
    public String toString() {
        return "AccessToken{" + kid + "}";
    }
}
