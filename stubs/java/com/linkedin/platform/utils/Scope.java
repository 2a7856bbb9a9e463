// Stand-in for Scope of the LinkedIn Mobile SDK, which no registry serves. Only what this project
// calls: build() and the four permissions it asks for.
package com.linkedin.platform.utils;

public class Scope {
    public static final LIPermission R_BASICPROFILE = new LIPermission();
    public static final LIPermission W_SHARE = new LIPermission();
    public static final LIPermission R_EMAILADDRESS = new LIPermission();
    public static final LIPermission RW_COMPANY_ADMIN = new LIPermission();

    public static Scope build(LIPermission... permissions) {
        return new Scope();
    }

    public static class LIPermission {
    }
}
