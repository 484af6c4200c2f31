/*
 * Named list of zone entries that TripRecord.hasMatchingZone searches.
 */
package com.elvetro.sdk;

import java.util.List;

final class ZoneGroup {
    String name;
    List<ZoneEntry> zones;
}
