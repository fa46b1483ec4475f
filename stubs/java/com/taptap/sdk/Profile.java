// Stand-in for TapSDK's user Profile (the SDK is served by no registry).
package com.taptap.sdk;

public class Profile {
    private final String name;
    private final String email;
    private final String unionid;

    public Profile(String name, String email, String unionid) {
        this.name = name;
        this.email = email;
        this.unionid = unionid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getUnionid() {
        return unionid;
    }

    @Override
    public String toString() {
        return "Profile{name=" + name + ", email=" + email + ", unionid=" + unionid + "}";
    }
}
