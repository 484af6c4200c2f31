/*
 * Holds a site's identifier, an optional trip list and the user's status and distance for the
 * site. Status starts as UNKNOWN and distance at Integer.MAX_VALUE until code sets the public
 * fields.
 */
package com.elvetro.sdk;

import java.util.List;

public class CSSite {

  private String siteIdentifier;
  public CSUserStatus userStatus = CSUserStatus.UNKNOWN;
  public int distanceFromSite = Integer.MAX_VALUE;

  private List<CSTripInfo> tripInfos;

  public CSSite (String siteId) {
    this.siteIdentifier = siteId;
  }

  public CSSite (String siteId, List<CSTripInfo> tripInfos) {
    this.siteIdentifier = siteId;
    this.tripInfos = tripInfos;
  }

  public int getDistanceFromSite() { return distanceFromSite; }
  public String getSiteIdentifier() {
    return siteIdentifier;
  }
  public List<CSTripInfo> getTripInfos() {
    return tripInfos;
  }
  public CSUserStatus getUserStatus() { return userStatus; }
}
