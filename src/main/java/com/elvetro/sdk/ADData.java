/*
 * Assembles a report payload of tracking state and attaches a snapshot of device conditions, and
 * offers helpers that compare two reports. One constructor fills the full tracking report; the
 * other carries only request payloads and leaves every tracking field null. Both build the device
 * snapshot through static helpers that query system services through the context held by the
 * SdkConfig singleton, so that context must be set before any instance is created. The comparison
 * helpers look only at the first element of locations and of the beacon ids.
 */
package com.elvetro.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.elvetro.sdk.config.SdkConfig;
import com.elvetro.sdk.model.CSTransport;
import com.elvetro.sdk.model.CSUserInfo;
import com.elvetro.sdk.util.CSUtils;
import com.elvetro.sdk.util.ErrorCodeResolver;
import com.elvetro.sdk.util.GeoUtils;
import com.elvetro.sdk.util.Logger;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;

public class ADData {
    final String requestId;
    final String trackingId;
    final CSUserInfo userInfo;
    final SensorInfo sensorData;
    final List<Destination> destinations;
    final DestinationList wifiState;
    final DestinationList bluetoothState;
    final DestinationList gpsState;
    final DestinationList motionState;
    final DestinationList batteryState;
    /**
     * Only element 0 is read by distanceBetween, isEqual and timeDifferenceBetweenLocation; a null
     * or empty list makes those helpers return their sentinel or count-based result.
     */
    final List<LocationReport.Location> locations;
    final List<NearbyReading> nearbyReadings;
    /**
     * Holds null rather than an empty wrapper when no beacon ids were given, and isEqual counts
     * null as zero beacons.
     */
    final LocationReport.BeaconWrapper beacons;
    final String sdkVersion;
    final List<TrackFailureLog> stateChanges;
    /**
     * Set only by the payload constructor; the full-report constructor leaves it null.
     */
    final List<RequestPayload> trackTokens;
    final DeviceReport deviceReport;
    @SerializedName("estimates")
    public List<TripRecord> estimates = null;
    public LocationReport.IAmHere iAmHere;
    public List<CSTransport> transport;

    public ADData(String requestId, String trackingId, CSUserInfo userInfo, SensorInfo sensorData, List<Destination> destinations, DestinationList wifiState, DestinationList bluetoothState, DestinationList gpsState, DestinationList motionState, DestinationList batteryState, List<LocationReport.Location> locations, List<NearbyReading> nearbyReadings, List<LocationReport.BeaconIds> beaconIds, List<TrackFailureLog> stateChanges) {
        this.requestId = requestId;
        this.trackingId = trackingId;
        this.userInfo = userInfo;
        this.sensorData = sensorData;
        this.destinations = destinations;
        // createDeviceReport is static and reads no instance fields, so calling it before the
        // remaining assignments does not change its result.
        this.deviceReport = createDeviceReport();
        this.wifiState = wifiState;
        this.bluetoothState = bluetoothState;

        this.gpsState = gpsState;
        this.motionState = motionState;
        this.batteryState = batteryState;
        this.locations = locations;
        this.nearbyReadings = nearbyReadings;
        // A null list and an empty list both leave beacons null.
        if (beaconIds != null && beaconIds.size() > 0) {
            this.beacons = new LocationReport.BeaconWrapper(beaconIds);
        } else {
            this.beacons = null;
        }

        this.stateChanges = stateChanges;
        this.trackTokens = null;
        this.sdkVersion = CSUtils.getSdkVersion();
    }

    /**
     * Only requestId, trackingId, trackTokens, deviceReport and sdkVersion get values here.
     */
    public ADData(String requestId, String trackingId, List<RequestPayload> payloads) {
        this.requestId = requestId;
        this.trackingId = trackingId;
        this.deviceReport = createDeviceReport();
        this.trackTokens = payloads;

        this.userInfo = null;
        this.sensorData = null;
        this.destinations = null;
        this.wifiState = null;
        this.bluetoothState = null;

        this.gpsState = null;
        this.motionState = null;
        this.batteryState = null;
        this.locations = null;
        this.nearbyReadings = null;
        this.beacons = null;
        this.stateChanges = null;
        this.sdkVersion = CSUtils.getSdkVersion();
    }

    /**
     * Builds a fresh snapshot on every call, so each report records conditions at its construction
     * time. The Bluetoothe LE check runs twice, once for the flag and once for the state string.
     */
    private static DeviceReport createDeviceReport() {
        DeviceReport deviceReport = new DeviceReport();
        SdkConfig sdkConfig = SdkConfig.getInstance();
        deviceReport.bluetoothLeSupported = isBluetoothLeSupported();
        deviceReport.active = true;
        deviceReport.locationStatus = (ErrorCodeResolver.isLocationEnabled() ? LocationStatus.LOCATION_ENABLED : LocationStatus.LOCATION_DISABLED).code;
        deviceReport.networkNames = getNetworkNames();
        boolean networkConnected;
        // Any non-mobile result counts as connected, including the -1 failure value: with no
        // active network getActiveNetworkType returns -1, so networkConnected becomes true. Only a
        // mobile connection is checked with isNetworkConnected.
        if (getActiveNetworkType() != ConnectivityManager.TYPE_MOBILE) {
            Logger.log(String.format("%s: getActiveNetworkType() != ConnectivityManager.TYPE_MOBILE", "ADData"));
            networkConnected = true;
        } else {
            networkConnected = isNetworkConnected();
        }
        deviceReport.networkConnected = networkConnected;
        deviceReport.batteryLevel = getBatteryLevel();
        deviceReport.cellSignalDbm = getCellSignalDbm();
        deviceReport.device = Build.DEVICE;
        deviceReport.configKey = sdkConfig.getConfigKey();

        // Lack of LE support yields "unsupported" whatever the availability result; with LE
        // supported, a false or failed availability check gives "off", otherwise "on".
        String bluetoothState = "on";
        boolean leSupported = isBluetoothLeSupported();
        boolean bluetoothAvailable = isBluetoothAvailable();
        if (!leSupported) {
            bluetoothState = "unsupported";
        } else if (!bluetoothAvailable) {
            bluetoothState = "off";
        }
        deviceReport.bluetoothState = bluetoothState;

        TelephonyManager telephonyManager = (TelephonyManager) SdkConfig.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        deviceReport.carrierName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        deviceReport.osVersion = Build.VERSION.RELEASE;
        try {
            // Looks up the codename of the running API level by matching its value among the VERSION_CODES fields
            deviceReport.androidCodename = "Android";
            // The loop does not stop at a match, so the last field whose value equals SDK_INT
            // supplies the name, and "Android" stays if none matches.
            for (Field field : Build.VERSION_CODES.class.getFields()) {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    deviceReport.androidCodename = field.getName();
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup above, such as a field that cannot be read,
            // falls back to this generic name.
            deviceReport.androidCodename = "Android";
        }
        deviceReport.deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        deviceReport.platform = "Android";
        // Comes from CSSession, while the report's own sdkVersion field comes from CSUtils.
        deviceReport.sdkVersion = CSSession.getSDKVersion();
        Context context = sdkConfig.getContext();
        // With no context, or when the package lookup fails, both app version fields stay unset.
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
                deviceReport.appVersionName = pInfo.versionName;
                // versionCode is stored as a decimal string, e.g. 42 becomes "42".
                deviceReport.appVersionCode = String.format("%d", pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return deviceReport;
    }

    @TargetApi(18)
    private static boolean isBluetoothLeSupported() {
        // Below API 18 the && short-circuits, so the package manager is not queried and the result
        // is false.
        return Build.VERSION.SDK_INT >= 18 && SdkConfig.getInstance().getContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    private static boolean isBluetoothAvailable() {
        Logger.log(String.format("%s: isBluetoothAvailable", "ADData"));
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(SdkConfig.getInstance().getContext());
        // An exception from checkAvailability is logged and reported as unavailable.
        try {
            return beaconManager.checkAvailability();
        } catch (Exception e) {
            Logger.log(String.format("%s: Error occurred while checking bluetooth availability due to %s", "ADData", e.toString()));
            return false;
        }
    }

    /**
     * Returns a list with exactly one entry: the active network's type name, or "unknown" when
     * there is no active network or the lookup throws.
     */
    private static List<String> getNetworkNames() {
        List<String> networkNames = new ArrayList<>();
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) SdkConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                networkNames.add(activeNetworkInfo.getTypeName());
            }
        } catch (Exception e) {
            Logger.log(String.format("%s: Error occurred while gettingNetworkNames due to %s", "ADData", e.toString()));
            networkNames.add("unknown");
        }
        if (networkNames.size() == 0) {
            networkNames.add("unknown");
        }
        return networkNames;
    }

    /**
     * Returns -1 on any exception, including the one raised when there is no active network info
     * to call getType on.
     */
    private static int getActiveNetworkType() {
        try {
            return ((ConnectivityManager) SdkConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType();
        } catch (Exception e) {
            Logger.log(String.format("%s: Error occurred while getting Active Network Type due to %s", "ADData", e.toString()));
            return -1;
        }
    }

    private static boolean isNetworkConnected() {
        Logger.log(String.format("%s: isNetworkConnected", "ADData"));
        try {
            NetworkInfo netInfo = ((ConnectivityManager) SdkConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(String.format("%s: Exception Occurred", "ADData"));
            return false;
        }
    }

    private static float getBatteryLevel() {
        // Registering a null receiver returns the current sticky battery intent without leaving a
        // receiver registered.
        Intent batteryStatus = SdkConfig.getInstance().getContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        float batteryPct = -1.0f;
        if (batteryStatus != null) {
            // The raw "level" extra is returned without scaling, e.g. level 57 gives 57.0; the
            // result stays -1 when there is no intent or no such extra.
            int level = batteryStatus.getIntExtra("level", -1);
            Logger.log(String.format("%s: getBatteryLevel : %d", "ADData", Integer.valueOf(level)));
            batteryPct = (float) level;
        }
        return batteryPct;
    }

    @TargetApi(17)
    private static int getCellSignalDbm() {
        // Returns 0 while location is disabled, before any telephony query.
        if (!ErrorCodeResolver.isLocationEnabled()) {
            return 0;
        }
        int dbm = 0;
        // Reports 0 on API 16 and below, when there is no TelephonyManager, or when the cell list
        // is null.
        if (Build.VERSION.SDK_INT > 16) {
            try {
                List<CellInfo> cellInfos;
                TelephonyManager tm = (TelephonyManager) SdkConfig.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    cellInfos = tm.getAllCellInfo();
                } else {
                    cellInfos = null;
                }
                if (cellInfos != null) {
                    // The last GSM, CDMA or LTE cell in the list wins
                    for (CellInfo cellInfo : cellInfos) {
                        if (cellInfo instanceof CellInfoGsm) {
                            dbm = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                        } else if (cellInfo instanceof CellInfoCdma) {
                            dbm = ((CellInfoCdma) cellInfo).getCellSignalStrength().getDbm();
                        } else if (cellInfo instanceof CellInfoLte) {
                            dbm = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
                        }
                    }
                    return dbm;
                }
            } catch (NullPointerException nx) {
                Logger.log(String.format("%s: Null Pointer Exception occurred", "ADData"));
                nx.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns Float.MAX_VALUE when the other report is null or when either report has no first
     * location, since the get(0) failure is caught.
     */
    public float distanceBetween(ADData anotherLocationReport) {
        if (anotherLocationReport == null) {
            Logger.log(String.format("%s: anotherLocationReport is null.", "ADData"));
            return Float.MAX_VALUE;
        }
        try {
            return GeoUtils.distanceMeters(this.locations.get(0), anotherLocationReport.locations.get(0));
        } catch (Exception e) {
            Logger.log(String.format("%sError occurred while calculating distance..returning max value", "ADData"));
            return Float.MAX_VALUE;
        }
    }

    /**
     * Two reports are equal when their location counts match, their first locations lie within 1
     * meter (or both have none), their beacon counts match, and their first beacon ids match
     * ignoring case with equal slots arrays. For example, two reports with one location each 0.8 m
     * apart and no beacons are equal. Beacons after the first are not compared.
     */
    public boolean isEqual(ADData anotherLocationReport) {
        int beaconSize;
        if (anotherLocationReport == null) {
            Logger.log(String.format("%s: anotherLocationReport is null.", "ADData"));
            return false;
        }
        int anotherLocationReportSize = anotherLocationReport.locations != null ? anotherLocationReport.locations.size() : 0;
        int locationReportSize = this.locations != null ? this.locations.size() : 0;
        if (anotherLocationReportSize != locationReportSize) {
            Logger.log(String.format("%s: Location size is different.", "ADData"));
            return false;
        } else if (locationReportSize <= 0 || GeoUtils.distanceMeters(this.locations.get(0), anotherLocationReport.locations.get(0)) <= 1.0f) {
            int anotherBeaconIdsSize;
            if (anotherLocationReport.beacons != null) {
                anotherBeaconIdsSize = anotherLocationReport.beacons.beaconIds.size();
            } else {
                anotherBeaconIdsSize = 0;
            }
            if (this.beacons != null) {
                beaconSize = this.beacons.beaconIds.size();
            } else {
                beaconSize = 0;
            }
            if (anotherBeaconIdsSize == beaconSize) {
                // Both sides having no beacons counts as a match.
                if (anotherBeaconIdsSize <= 0) {
                    return true;
                }
                LocationReport.BeaconIds beaconIds = this.beacons.beaconIds.get(0);
                LocationReport.BeaconIds anotherBeaconId = anotherLocationReport.beacons.beaconIds.get(0);
                if (beaconIds.beaconId.equalsIgnoreCase(anotherBeaconId.beaconId)) {
                    // Arrays.equals compares slots element by element and treats two null arrays
                    // as equal.
                    if (Arrays.equals(beaconIds.slots, anotherBeaconId.slots)) {
                        return true;
                    }
                }
                Logger.log(String.format("%s: Beacon state or beacon id is different.", "ADData"));
                return false;
            }
            Logger.log(String.format("%s: Beacon size is different.", "ADData"));
            return false;
        } else {
            Logger.log(String.format("%s: Distance between two locations is greater than 1 meter.", "ADData"));
            return false;
        }
    }

    /**
     * Returns the timestamp difference of the two first locations via
     * CSUtils.timeDifferenceSeconds, or Integer.MAX_VALUE when the other report is null or either
     * first location cannot be read.
     */
    public int timeDifferenceBetweenLocation(ADData anotherLocationReport) {
        String formatter;
        Object[] formatArgs;
        // Each failure branch only chooses the message, so the log call and sentinel return below
        // are shared.
        if (anotherLocationReport != null) {
            try {
                LocationReport.Location currentLocation = this.locations.get(0);
                LocationReport.Location anotherLocation = anotherLocationReport.locations.get(0);
                return CSUtils.timeDifferenceSeconds(currentLocation.timestamp, anotherLocation.timestamp);
            } catch (Exception e) {
                formatter = "%sError occurred..returning max value";
                formatArgs = new Object[]{"ADData"};
            }
        } else {
            formatter = "%s: Cannot calculate time difference because anotherLocationReport is null.";
            formatArgs = new Object[]{"ADData"};
        }
        Logger.log(String.format(formatter, formatArgs));
        return Integer.MAX_VALUE;
    }
}
