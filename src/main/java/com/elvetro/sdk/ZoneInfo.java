/*
 * Zone id parsed from a site's site_zone JSON object.
 */
package com.elvetro.sdk;

final class ZoneInfo {
    @SuppressWarnings("UnusedDeclaration")
    String id;
}
