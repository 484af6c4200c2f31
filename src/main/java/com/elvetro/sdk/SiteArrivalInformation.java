/*
 * Groups open trips with arrival site records, and openTrips starts out null.
 */
package com.elvetro.sdk;

import java.util.List;

public class SiteArrivalInformation {

    List<OpenTrip> openTrips = null;

    List<TripRecord> arrivalSites;
}
