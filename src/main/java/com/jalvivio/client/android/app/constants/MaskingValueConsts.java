package com.jalvivio.client.android.app.constants;

/**
 * Values the loyalty server sends in place of a field it masks.
 */
public class MaskingValueConsts {
    public static final String MASKING_KEY = "****";
}
