/*
 * Read-only trip details whose constructor leaves every field null. The ETA getters parse the
 * pickup window's start and end times into DateTime and return null when no window is set.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.model.PickupWindow;
import com.elvetro.sdk.util.CSUtils;

import org.joda.time.DateTime;

public class CSTripInfo {

  private String startDate;
  private String destId;
  private String trackToken;
  private PickupWindow pickupWindow;

  public CSTripInfo() {
    destId = null;
    trackToken = null;
    startDate = null;
    pickupWindow = null;
  }


  public String getDestId() { return destId; }
  public DateTime getETAFromDate() {
    if (pickupWindow == null) return null;

    return CSUtils.parseDateTime(pickupWindow.getStartTime());
  }
  public DateTime getETAToDate() {
    if (pickupWindow == null) return null;

    return CSUtils.parseDateTime(pickupWindow.getEndTime());
  }
  public String getStartDate() { return startDate; }
  public String getTrackToken() { return trackToken; }
}
