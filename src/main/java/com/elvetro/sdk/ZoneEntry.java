/*
 * Zone entry parsed from JSON; TripRecord.hasMatchingZone compares its statusValue with the trip's
 * status.
 */
package com.elvetro.sdk;

final class ZoneEntry {
    String id;
    String name;
    @SuppressWarnings("UnusedDeclaration")
    String statusValue;
}
