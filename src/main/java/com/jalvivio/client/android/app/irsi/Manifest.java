/*
 * Exposes one permission name string, scoped to this package, as a constant.
 */
package com.jalvivio.client.android.app.irsi;

public final class Manifest{

    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.jalvivio.client.android.app.irsi.permission.C2D_MESSAGE";
    }
}
