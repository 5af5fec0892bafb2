/*
 * Holds one incident record from a feed as raw strings, dates and coordinates, plus two derived
 * enums: sortStatus, set by setStatus through Status.determinStatus, and sortAlert, set by
 * setAlert through AlertStatus.determineAlert. Keyword tests on type and category1 classify the
 * record. Those tests, the two enums and the user's theme and icon-set preferences together choose
 * the icon and colour shown for it. wanted combines the same preferences with agency and
 * planned-burn tests to decide whether the record is shown. Records are parcelled by packing their
 * fields into a single Bundle, and equality rests on fireId alone.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Fire implements Parcelable {

    /**
     * Defaults for a record built field by field: get is true, and sortAlert is NOTIFICATION
     * because an empty alert matches no key in determineAlert. sortStatus is GOING until setStatus
     * is called.
     */
    public Fire() {
        get = true;

        sortAlert = Fire.AlertStatus.determineAlert("");
        sortStatus = Fire.Status.GOING;
    }


    /**
     * Field-by-field copy that shares references, so both records point at the same Date objects
     * and the same coordinates list. location is always rebuilt here, so latitude and longitude
     * have to be non-null, since unboxing a null Double throws. aircraft, sesId, mfbId, sourceId,
     * cfaId, eventId and responseDate are not carried over and stay null.
     */
    public Fire(Fire copyFrom) {
        this.reportDate = copyFrom.reportDate;
        this.originDate = copyFrom.originDate;
        this.status = copyFrom.status;
        this.sortStatus = copyFrom.sortStatus;
        this.category = copyFrom.category;
        this.source = copyFrom.source;
        this.subSource = copyFrom.subSource;
        this.vehicles = copyFrom.vehicles;
        this.description = copyFrom.description;
        this.name = copyFrom.name;
        this.region = copyFrom.region;
        this.territory = copyFrom.territory;
        this.latitude = copyFrom.latitude;
        this.longitude = copyFrom.longitude;

        this.location = new Location("gps");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);

        this.fireId = copyFrom.fireId;
        this.href = copyFrom.href;
        this.URL = copyFrom.URL;
        this.attribution = copyFrom.attribution;
        this.dataFromURL = copyFrom.dataFromURL;
        this.styleURL = copyFrom.styleURL;
        this.dateTime = copyFrom.dateTime;
        this.fireLocation = copyFrom.fireLocation;

        this.size = copyFrom.size;
        this.expectedContainment = copyFrom.expectedContainment;
        this.type = copyFrom.type;
        this.distance = copyFrom.distance;
        this.incident = copyFrom.incident;
        this.index = copyFrom.index;
        this.agency = copyFrom.agency;
        this.alert = copyFrom.alert;
        this.sortAlert = copyFrom.sortAlert;
        this.fire = copyFrom.fire;
        this.get = copyFrom.get;
        this.level = copyFrom.level;
        this.coordinates = copyFrom.coordinates;
        this.category1 = copyFrom.category1;
        this.category2 = copyFrom.category2;
        this.municipality = copyFrom.municipality;

    }


    /**
     * Used by CREATOR. Fields come only from the Bundle, so the Fire() defaults do not apply here.
     */
    public Fire(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Starts from Fire(), so get and sortAlert have defaults before they are overwritten. The same
     * fields as the copy constructor are carried over; location is rebuilt only when latitude and
     * longitude are both set (a feed item without a point has none).
     */
    public Fire copy() {

        Fire returnObject = new Fire();

        returnObject.reportDate = this.reportDate;
        returnObject.originDate = this.originDate;
        returnObject.status = this.status;
        returnObject.sortStatus = this.sortStatus;
        returnObject.category = this.category;
        returnObject.source = this.source;
        returnObject.subSource = this.subSource;
        returnObject.vehicles = this.vehicles;
        returnObject.description = this.description;
        returnObject.name = this.name;
        returnObject.region = this.region;
        returnObject.territory = this.territory;
        returnObject.latitude = this.latitude;
        returnObject.longitude = this.longitude;

        if (this.latitude != null && this.longitude != null) {
            returnObject.location = new Location("gps");
            returnObject.location.setLatitude(this.latitude);
            returnObject.location.setLongitude(this.longitude);
        }

        returnObject.fireId = this.fireId;
        returnObject.href = this.href;
        returnObject.URL = this.URL;
        returnObject.attribution = this.attribution;
        returnObject.dataFromURL = this.dataFromURL;
        returnObject.styleURL = this.styleURL;
        returnObject.dateTime = this.dateTime;
        returnObject.fireLocation = this.fireLocation;
        returnObject.size = this.size;
        returnObject.expectedContainment = this.expectedContainment;
        returnObject.type = this.type;
        returnObject.distance = this.distance;
        returnObject.incident = this.incident;
        returnObject.index = this.index;
        returnObject.agency = this.agency;
        returnObject.alert = this.alert;
        returnObject.sortAlert = this.sortAlert;
        returnObject.fire = this.fire;
        returnObject.get = this.get;
        returnObject.level = this.level;
        returnObject.coordinates = this.coordinates;
        returnObject.category1 = this.category1;
        returnObject.category2 = this.category2;
        returnObject.municipality = this.municipality;

        return returnObject;
    }

    public void setAlert(String theAlert) {
        this.alert = theAlert;
        // Setting alert through this method keeps sortAlert in step with it. Assigning alert
        // directly leaves sortAlert at its earlier value, and getFireIcon reads sortAlert.
        this.sortAlert = Fire.AlertStatus.determineAlert(theAlert);
    }

    /**
     * category and type need to be set beforehand, because determinStatus checks them before
     * status. With type "Planned Burn" and status "Going" the result is PLANNED, but if type is
     * still null the same status gives GOING. A null theStatus throws on trim.
     */
    public void setStatus(String theStatus) {
        this.status = theStatus;
        this.status = status.trim();
        this.sortStatus = Fire.Status.determinStatus(status, category, type);
    }

    /**
     * Falls back to red only when sortStatus is null. Otherwise the colour also depends on the
     * theme preference read inside Status.statusColour.
     */
    public int statusColour() {
        if (sortStatus != null) {
            return sortStatus.statusColour();
        } else {
            return Color.RED;
        }
    }


    /**
     * The checks run in a fixed priority, so a type of "Hazardous material vehicle" gets the
     * hazardous icon even though "vehicle" would also make it a rescue. Only a record matching
     * none of the four tests falls back to the status icon, and that path needs sortStatus to be
     * non-null.
     */
    public int getStatusIcon() {
        if (isHazardous()) {
            return R.drawable.hazardous;
        } else if (isMedical()) {
            return R.drawable.medical;
        } else if (isRescue()) {
            return R.drawable.rescue;
        } else if (isPermitFire()) {
            return R.drawable.permittedflame;
        } else {
            return sortStatus.icon();
        }
    }

    /**
     * Case-insensitive substring match of type against five burn keywords, lower-cased with
     * Locale.ENGLISH; a null type is never a permit fire. The test is broader than ifPlanned,
     * which lacks "fuel reduction" and counts "hazard reduction" only for NSW.
     */
    private Boolean isPermitFire() {

        if (type == null) {
            return false;
        }

        if (type.toLowerCase(Locale.ENGLISH).contains("hazard reduction")) {
            return true;
        }

        if ((type.toLowerCase(Locale.ENGLISH).contains("burn off"))) {
            return true;
        }

        if ((type.toLowerCase(Locale.ENGLISH).contains("permit"))) {
            return true;
        }

        if ((type.toLowerCase(Locale.ENGLISH).contains("prescribed"))) {
            return true;
        }

        if ((type.toLowerCase(Locale.ENGLISH).contains("fuel reduction"))) {
            return true;
        }

        return false;
    }

    /**
     * Matches the lower-cased type against road, weather and rescue keywords, then category1
     * against "rescue" alone; either field may be null. Because "vehicle" matches, any type that
     * mentions a vehicle counts, unless getStatusIcon has already chosen hazardous or medical.
     */
    public Boolean isRescue() {

        if (type != null) {
            if (type.toLowerCase().contains("rescue")) {
                return true;
            }

            if (type.toLowerCase().contains("accident")) {
                return true;
            }

            if (type.toLowerCase().contains("vehicle")) {
                return true;
            }

            if (type.toLowerCase().contains("tree down")) {
                return true;
            }

            if (type.toLowerCase().contains("flood")) {
                return true;
            }

            if (type.toLowerCase().contains("storm")) {
                return true;
            }

            if (type.toLowerCase().contains("building damage")) {
                return true;
            }

        }

        if (category1 != null) {
            if (category1.toLowerCase().contains("rescue")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Same two-field test as isMedical, with "hazardous" matched anywhere in type or category1.
     */
    public Boolean isHazardous() {

        if (type != null) {
            if (type.toLowerCase().contains("hazardous")) {
                return true;
            }
        }

        if (category1 != null) {
            if (category1.toLowerCase().contains("hazardous")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Matches "medical" anywhere in the lower-cased type or category1. For example, category1
     * "Medical Assist" gives true even when type is null.
     */
    public Boolean isMedical() {

        if (type != null) {
            if (type.toLowerCase().contains("medical")) {
                return true;
            }
        }

        if (category1 != null) {
            if (category1.toLowerCase().contains("medical")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Maps a level number to its dark-theme icon, using the same numbering as the AlertStatus
     * values. 0 gives notification, 1 advice, 2 watch and act, and any other value, including
     * negatives, the emergency icon.
     */
    public static int AlertIcon(int alertLevel) {
        switch (alertLevel) {
            case 0:
                return R.mipmap.notificationalert;
            case 1:
                return R.drawable.adviceflame;
            case 2:
                return R.drawable.watchactflame;
            default:
                return R.drawable.emergencyflame;
        }
    }

    /**
     * An alert string counts only when it is non-null and mentions neither "no alert level" nor
     * "incident"; otherwise the status icon is used. Permit fires at ADVICE or below (value 1 or
     * 0) get the notification icon. So alert "Advice" with type "Permit burn" gives the
     * notification icon, while "Watch and Act" keeps its own. This path reads sortAlert, which
     * setAlert normally sets.
     */
    public int getFireIcon(Boolean darkTheme) {
        if ((alert != null) && !alert.toLowerCase().contains("no alert level") && !alert.toLowerCase().contains("incident")) {
            if (isPermitFire() && (sortAlert.getValue() <= AlertStatus.ADVICE.getValue())) {
                return AlertStatus.NOTIFICATION.icon();
            } else {
                return sortAlert.icon(darkTheme);
            }
        } else {
            return getStatusIcon();
        }
    }

    /**
     * Reads the theme preference through the application context. A missing preference defaults to
     * the dark-theme string, so darkTheme becomes true.
     */
    public int getFireIcon() {
        Context context = FireGlobalData.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String theme = prefs.getString(context.getString(R.string.theme), context.getString(R.string.darktheme));
        return this.getFireIcon(theme.contentEquals(context.getString(R.string.darktheme)));

    }

    /**
     * Falls back to fireLocation when name is null or empty, and to a single space when
     * fireLocation is null too, so callers always get a non-null string.
     */
    public String displayName() {
        if ((name == null) || (name.contentEquals(""))) {
            if (fireLocation != null) {
                return fireLocation;
            } else {
                return " ";
            }
        } else {
            return name;
        }
    }

    /**
     * Applies only to the VIC app type. agency is upper-cased before the comparison, so "mfb"
     * matches, and agency must be non-null on that path.
     */
    private Boolean isMFB() {
        if (App.appType.appType() == App.AppType.VIC) {
            return this.agency.toUpperCase().contentEquals(MFB);
        } else {
            return false;
        }
    }

    /**
     * The preference key is the agency with every "/" removed, so "A/B" reads key "AB". A missing
     * key or a null agency means the agency is wanted.
     */
    private Boolean agencyWanted(Context context) {

        if (agency != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(agency.replace("/", ""), true);
        } else {
            return true;
        }


    }

    /**
     * The filters run in order and the first failing one wins: the MFB toggle (VIC only), the
     * per-agency toggle, the planned toggle applied through ifPlanned whatever sortStatus is, then
     * the toggle for sortStatus itself. Every toggle defaults to true when unset. For example,
     * type "Permit burn" with sortStatus GOING and PLANNED switched off gives false even though
     * GOING is on. A null sortStatus throws in the switch.
     */
    public Boolean wanted(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean going = prefs.getBoolean(GOING, true);
        Boolean other = prefs.getBoolean(OTHER, true);
        Boolean safe = prefs.getBoolean(SAFE, true);
        Boolean planned = prefs.getBoolean(PLANNED, true);

        if ((App.appType.appType() == App.AppType.VIC) && (this.isMFB()) && !prefs.getBoolean(MFB, true)) {
            return false;
        }

        if (!this.agencyWanted(context)) {
            return false;
        }

        if (!planned && ifPlanned()) {
            return false;
        }

        // A status whose toggle is off breaks out of the switch to the final false.
        switch (this.sortStatus) {
            case GOING:
                if (going) {
                    return true;
                }
                break;
            case OTHER:
                if (other) {
                    return true;
                }
                break;
            case PLANNED:
                if (planned) {
                    return true;
                }
                break;
            case SAFE:
                if (safe) {
                    return true;
                }
                break;
        }


        return false;
    }


    /**
     * Decides from type alone whether the record is a planned burn, matching "permit",
     * "prescribed" or "burn off" anywhere in it. "hazard reduction" counts only for the NSW app
     * type, and a null type is never planned.
     */
    public Boolean ifPlanned() {

        if (type == null) {
            return false;
        }
        if (type.toLowerCase().contains("permit")) {
            return true;
        }

        if (App.appType == App.AppType.NSW) {
            if (type.toLowerCase().contains("hazard reduction")) {
                return true;
            }

        }


        if (type.toLowerCase().contains("prescribed")) {
            return true;
        }
        if (type.toLowerCase().contains("burn off")) {
            return true;
        }

        return false;
    }


    public static String BUNDLEKEY = "Fire";


    /**
     * Keys of the Bundle entries. writeToParcel and readFromParcel must use the same key for each
     * field, or the value reads back as the Bundle default (null, 0 or false).
     */
    private static String REPORTDATE = "reportDate";
    private static String ORIGINDATE = "originDate";
    private static String STATUS = "status";
    private static String CATEGORY = "category";
    private static String SOURCE = "source";
    private static String SUBSOURCE = "subSource";
    private static String VEHICLES = "vehicles";
    private static String DESCRIPTION = "description";
    private static String NAME = "name";
    private static String REGION = "region";
    private static String TERRITORY = "territory";
    private static String LATITUDE = "latitude";
    private static String LONGITUDE = "longitude";
    private static String FIREID = "fireId";
    private static String HREF = "href";
    private static String URLKEY = "URL";
    private static String ATTRIBUTION = "attribution";
    private static String DATAFROMURL = "dataFromURL";
    private static String STYLEURL = "styleURL";
    private static String DATETIME = "dateTime";
    private static String FIRELOCATION = "fireLocation";
    private static String SIZE = "size";
    private static String EXPECTEDCONTAINMENT = "expectedContainment";
    private static String TYPE = "type";
    private static String DISTANCE = "distance";
    private static String INCIDENT = "incident";
    private static String INDEX = "index";
    private static String AGENCY = "agency";
    private static String ALERT = "alert";
    private static String ALERTICON = "alertIcon";
    private static String SORTALERT = "sortAlert";
    private static String SORTSTATUS = "sortStatus";
    private static String STATUSICON = "statusIcon";
    private static String FIRE = "fire";
    private static String GET = "get";
    private static String LOCATION = "location";
    private static String LEVEL = "level";
    private static String COORDINATES = "coordinates";
    private static String CATEGORY1 = "category1";
    private static String CATEGORY2 = "category2";
    private static String MUNICIPATLITY = "municipality";
    private static String CFAID = "cfaId";
    private static String EVENTID = "eventId";
    private static String RESPONSEDATE = "responseDate";


    /**
     * Preference keys read by wanted, one toggle for each Status; each matches its constant's
     * name.
     */
    public static final String GOING = "GOING";
    public static final String OTHER = "OTHER";
    public static final String SAFE = "SAFE";
    public static final String PLANNED = "PLANNED";

    /**
     * Serves both as the preference key for the MFB toggle and as the upper-cased agency value
     * that isMFB compares against.
     */
    public static final String MFB = "MFB";


    public Date reportDate;
    public Date originDate;
    public String status;
    /**
     * Derived from status by setStatus. Its getValue number is what gets parcelled.
     */
    public Status sortStatus;
    public String category;
    public String source;
    public String subSource;
    public String vehicles;
    public String description;
    public String name;
    public String region;
    public String territory;
    /**
     * Nullable so a record can lack a point. writeToParcel stores NaN for null, and readFromParcel
     * returns that NaN rather than null.
     */
    public Double latitude;
    public Double longitude;
    /**
     * Kept in step with latitude and longitude by setLocation, copy and readFromParcel. Assigning
     * latitude or longitude directly does not update it.
     */
    public Location location;
    public String fireId;
    public String href;
    public String URL;
    public String attribution;
    public String dataFromURL;
    public String styleURL;
    public Date dateTime;
    public String fireLocation;
    public String size;
    public String expectedContainment;
    public String type;
    /**
     * Parcelled only when non-null, and read back as 0 when absent.
     */
    public Float distance;
    public String incident;
    public int index;
    public String agency;
    public String alert;
    /**
     * Derived from alert by setAlert and, after unparcelling, by readFromParcel, which recomputes
     * it from alert rather than reading the stored value.
     */
    public AlertStatus sortAlert;
    public String fire;
    /**
     * Unboxed by writeToParcel, so it must not be null when the record is parcelled; Fire() sets
     * it to true.
     */
    public Boolean get;
    public String level;
    /**
     * Not written to the parcel, so an unparcelled record has null coordinates. copy and the copy
     * constructor share the same list.
     */
    public ArrayList<ArrayList<LatLng>> coordinates;
    public String category1;
    public String category2;
    public String municipality;
    /**
     * Of these seven fields, only cfaId, eventId and responseDate are parcelled. copy and the copy
     * constructor carry over none of them.
     */
    public String aircraft;
    public String sesId;
    public String mfbId;
    public String sourceId;
    public String cfaId;
    public String eventId;
    public Date responseDate;


    /**
     * Standard Parcelable factory. createFromParcel goes through Fire(Parcel) and so through
     * readFromParcel.
     */
    public static final Parcelable.Creator<Fire> CREATOR = new Parcelable.Creator<Fire>() {
        @Override
        public Fire createFromParcel(Parcel parcel) {
            return new Fire(parcel);
        }

        @Override
        public Fire[] newArray(int size) {
            return new Fire[size];
        }
    };



    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Every field goes into one Bundle written as a single parcel entry, so readFromParcel
        // finds fields by key rather than by order. A null date makes getTime throw, and the empty
        // handlers swallow that and leave the key out.
        Bundle bundle = new Bundle();
        try {
            bundle.putLong(REPORTDATE, reportDate.getTime());
        } catch (Exception e) {
        }

        try {
            bundle.putLong(ORIGINDATE, originDate.getTime());
        } catch (Exception e) {
        }

        bundle.putString(STATUS, status);

        // Not guarded, so sortStatus must be non-null when the record is parcelled.
        bundle.putInt(SORTSTATUS, sortStatus.getValue());

        bundle.putString(CATEGORY, category);

        // A null source is stored as an empty string, so it reads back as "" rather than null.
        if (source != null) {
            bundle.putString(SOURCE, source);
        } else {
            bundle.putString(SOURCE, "");

        }
        bundle.putString(SUBSOURCE, subSource);
        bundle.putString(VEHICLES, vehicles);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(NAME, name);
        bundle.putString(REGION, region);
        bundle.putString(TERRITORY, territory);

        // NaN marks a missing coordinate, for both latitude and longitude.
        if (latitude != null) {
            bundle.putDouble(LATITUDE, latitude);
        } else {
            bundle.putDouble(LATITUDE, Double.NaN);

        }
        if (longitude != null) {
            bundle.putDouble(LONGITUDE, longitude);
        } else {
            bundle.putDouble(LONGITUDE, Double.NaN);
        }
        bundle.putString(FIREID, fireId);
        bundle.putString(HREF, href);
        bundle.putString(URLKEY, URL);
        bundle.putString(ATTRIBUTION, attribution);
        bundle.putString(DATAFROMURL, dataFromURL);
        bundle.putString(STYLEURL, styleURL);
        try {
            // getTime on a null dateTime throws. The handler keeps dateTime null, and no key is
            // written.
            bundle.putLong(DATETIME, dateTime.getTime());
        } catch (Exception e) {
            dateTime = null;
        }
        bundle.putString(FIRELOCATION, fireLocation);
        bundle.putString(SIZE, size);
        bundle.putString(EXPECTEDCONTAINMENT, expectedContainment);
        bundle.putString(TYPE, type);
        // A Bundle cannot hold a null float, so the key is left out and readFromParcel gets 0.
        if (distance != null) {
            bundle.putFloat(DISTANCE, distance);
        }
        bundle.putString(INCIDENT, incident);
        bundle.putInt(INDEX, index);
        bundle.putString(AGENCY, agency);
        bundle.putString(ALERT, alert);

        // Left out when null. readFromParcel does not read this key; it recomputes sortAlert from
        // alert.
        if (sortAlert != null) {
            bundle.putInt(SORTALERT, sortAlert.getValue());
        }
        bundle.putString(FIRE, fire);
        bundle.putBoolean(GET, get);
        bundle.putString(LEVEL, level);
        bundle.putString(CATEGORY1, category1);
        bundle.putString(CATEGORY2, category2);
        bundle.putString(MUNICIPATLITY, municipality);
        bundle.putString(CFAID, cfaId);
        bundle.putString(EVENTID, eventId);
        try {
            bundle.putLong(RESPONSEDATE, responseDate.getTime());
        } catch (Exception e) {
        }


        parcel.writeBundle(bundle);

    }

    private void readFromParcel(Parcel parcel) {
        Bundle bundle = parcel.readBundle();

        // A key left out by writeToParcel reads as 0, so a null reportDate comes back as new
        // Date(0), the epoch. The same holds for originDate, dateTime and responseDate.
        long reportDateLong = bundle.getLong(REPORTDATE);
        reportDate = new Date(reportDateLong);

        long originDateLong = bundle.getLong(ORIGINDATE);
        originDate = new Date(originDateLong);


        status = bundle.getString(STATUS);

        try {
            // Restore the status whose sort value was written out
            int sortValue = bundle.getInt(SORTSTATUS);
            // OTHER is kept only when no Status has the stored value. A missing key reads as 0,
            // which matches PLANNED rather than OTHER.
            sortStatus = Status.OTHER;
            for (Status candidate : Status.values()) {
                if (candidate.getValue() == sortValue) {
                    sortStatus = candidate;
                }
            }
        } catch (Exception e) {
            sortStatus = Status.OTHER;
        }

        category = bundle.getString(CATEGORY);
        source = bundle.getString(SOURCE);
        subSource = bundle.getString(SUBSOURCE);
        vehicles = bundle.getString(VEHICLES);
        description = bundle.getString(DESCRIPTION);
        name = bundle.getString(NAME);
        region = bundle.getString(REGION);
        territory = bundle.getString(TERRITORY);
        // A NaN written for a null coordinate comes back as NaN and is passed on to location
        // below.
        latitude = bundle.getDouble(LATITUDE);
        longitude = bundle.getDouble(LONGITUDE);

        this.location = new Location("gps");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);

        fireId = bundle.getString(FIREID);
        href = bundle.getString(HREF);
        URL = bundle.getString(URLKEY);
        attribution = bundle.getString(ATTRIBUTION);
        dataFromURL = bundle.getString(DATAFROMURL);
        styleURL = bundle.getString(STYLEURL);
        long dateTimeLong = bundle.getLong(DATETIME);
        dateTime = new Date(dateTimeLong);
        fireLocation = bundle.getString(FIRELOCATION);
        size = bundle.getString(SIZE);
        expectedContainment = bundle.getString(EXPECTEDCONTAINMENT);
        type = bundle.getString(TYPE);
        distance = bundle.getFloat(DISTANCE);
        incident = bundle.getString(INCIDENT);
        index = bundle.getInt(INDEX);
        agency = bundle.getString(AGENCY);
        alert = bundle.getString(ALERT);

        // With a null alert, sortAlert stays null, since Fire(Parcel) does not run the Fire()
        // defaults.
        if (alert != null) {
            sortAlert = AlertStatus.determineAlert(alert);
        }

        fire = bundle.getString(FIRE);
        get = bundle.getBoolean(GET);
        level = bundle.getString(LEVEL);
        category1 = bundle.getString(CATEGORY1);
        category2 = bundle.getString(CATEGORY2);
        municipality = bundle.getString(MUNICIPATLITY);
        long responseDateLong = bundle.getLong(RESPONSEDATE);
        responseDate = new Date(responseDateLong);
        cfaId = bundle.getString(CFAID);
        eventId = bundle.getString(EVENTID);

    }

    /**
     * Sets location and the two coordinate fields together so that they stay consistent.
     */
    public void setLocation(double theLatitude, double theLongitude) {
        location = new Location("gps");
        location.setLatitude(theLatitude);
        location.setLongitude(theLongitude);
        latitude = theLatitude;
        longitude = theLongitude;
    }



    /**
     * Display status, with GOING highest (3) down to PLANNED (0). getValue is what writeToParcel
     * stores and what readFromParcel matches on.
     */
    public enum Status {
        GOING(3),
        OTHER(2),
        SAFE(1),
        PLANNED(0);


        private int sort;


        /**
         * Out-of-range sort values are clamped to 2, OTHER's value. The four constants above all
         * lie in 0 to 3, so each keeps its own value.
         */
        private Status(int sort) {

            if (sort > 3) {
                this.sort = 2;
            } else if (sort < 0) {
                this.sort = 2;
            } else {
                this.sort = sort;
            }
        }

        /**
         * Status matching is exact after trimming and lower-casing, so "Going " gives GOING but
         * "Going - Out of control" gives OTHER. Type "planned burn" or category "controlled burn
         * off", both matched exactly and without regard to case, win over any status. A null
         * status throws.
         */
        public static Status determinStatus(String status, String category, String type) {

            status = status.trim();

            if (((type != null) && type.toLowerCase().contentEquals("planned burn")) || ((category != null) && category.toLowerCase().contentEquals("controlled burn off"))) {
                return Status.PLANNED;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("safe")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("stop")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("under control")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("contained")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("patrolled")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("complete")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("closed")) {
                return Status.SAFE;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("going")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("initiated")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("out of control")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("responding")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("investigating")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("mobilised")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("request for assistance")) {
                return Status.GOING;
            } else if (status.toLowerCase(Locale.ENGLISH).contentEquals("not yet under control")) {
                return Status.GOING;
            } else {
                return Status.OTHER;
            }
        }


        /**
         * Reads the theme preference on each call. The dark theme gets brighter colours for GOING,
         * OTHER and SAFE and white for PLANNED; the light theme gets darker ones and black. The
         * final red is reached only by a constant the switch does not list.
         */
        public int statusColour() {
            FireGlobalData.getInstance();
            Context context = FireGlobalData.getAppContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String theme = prefs.getString(context.getString(R.string.theme), context.getString(R.string.darktheme));

            switch (this) {
                case GOING:
                    if (theme.contentEquals(context.getString(R.string.darktheme))) {
                        return Color.rgb(255, 38, 0);
                    } else {
                        return Color.rgb(240, 18, 34);
                    }

                case OTHER:
                    if (theme.contentEquals(context.getString(R.string.darktheme))) {
                        return Color.rgb(255, 64, 255);
                    } else {
                        return Color.MAGENTA;
                    }

                case SAFE:
                    if (theme.contentEquals(context.getString(R.string.darktheme))) {
                        return Color.rgb(0, 250, 0);
                    } else {
                        return Color.rgb(34, 139, 34);
                    }

                case PLANNED:
                    if (theme.contentEquals(context.getString(R.string.darktheme))) {
                        return Color.WHITE;
                    } else {
                        return Color.BLACK;
                    }
            }
            return Color.RED;
        }


        /**
         * The icon-set preference defaults to the new icons. PLANNED uses the permitted flame in
         * either set.
         */
        public int icon() {
            FireGlobalData.getInstance();
            Context context = FireGlobalData.getAppContext();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String icons = prefs.getString(context.getString(R.string.icons), context.getString(R.string.newicons));

            switch (this) {
                case GOING:
                    if (icons.contentEquals(context.getString(R.string.newicons))) {
                        return R.drawable.goingfire;
                    } else {
                        return R.drawable.classicgoingfire;
                    }


                case OTHER:
                    if (icons.contentEquals(context.getString(R.string.newicons))) {
                        return R.drawable.otherfire;
                    } else {
                        return R.drawable.classicotherfire;
                    }


                case SAFE:
                    if (icons.contentEquals(context.getString(R.string.newicons))) {
                        return R.drawable.safefire;
                    } else {
                        return R.drawable.classicsafefire;
                    }

                case PLANNED:
                    return R.drawable.permittedflame;
            }
            return R.drawable.permittedflame;

        }

        public int getValue() {
            return sort;
        }
    }

    /**
     * Warning level from NOTIFICATION (0) to EMERGENCY (3). getFireIcon compares these values, and
     * AlertIcon uses the same numbering.
     */
    public enum AlertStatus {
        EMERGENCY(3),
        WATCHACT(2),
        ADVICE(1),
        NOTIFICATION(0);

        private int sort;

        private AlertStatus(int sort) {
            this.sort = sort;
        }

        public int getValue() {
            return sort;
        }

        /**
         * Compares the whole lower-cased alert, without trimming, with each set of keys. Anything
         * else, including "" and " Advice" with its leading space, falls to NOTIFICATION, while
         * "Watch and Act Message" gives WATCHACT. A null alert throws.
         */
        public static AlertStatus determineAlert(String alert) {
            String[] notificationKeys = {"notification"};
            String[] adviceKeys = {"advice", "advice message"};
            String[] watchActKeys = {"watch and act", "watch and act message"};
            String[] emergencyKeys = {"emergency warning", "emergency warning message"};

            if (alert.toLowerCase(Locale.ENGLISH).contentEquals(notificationKeys[0])) {
                return NOTIFICATION;
            }

            for (String adviceKey : adviceKeys) {
                if (alert.toLowerCase(Locale.ENGLISH).contentEquals(adviceKey)) {
                    return ADVICE;
                }
            }

            for (String watchActKey : watchActKeys) {
                if (alert.toLowerCase(Locale.ENGLISH).contentEquals(watchActKey)) {
                    return WATCHACT;
                }
            }

            for (String emergencyKey : emergencyKeys) {
                if (alert.toLowerCase(Locale.ENGLISH).contentEquals(emergencyKey)) {
                    return EMERGENCY;
                }
            }

            return NOTIFICATION;

        }

        /**
         * The dark theme uses the plain flame drawables and the light theme their "dark" variants.
         * NOTIFICATION has one icon for both themes, and EMERGENCY is handled by default.
         */
        public int icon(Boolean darkTheme) {
            switch (this) {
                case ADVICE:
                    if (darkTheme) {
                        return R.drawable.adviceflame;
                    } else {
                        return R.drawable.adviceflamedark;
                    }

                case NOTIFICATION:
                    return R.mipmap.notificationalert;

                case WATCHACT:
                    if (darkTheme) {
                        return R.drawable.watchactflame;
                    } else {
                        return R.drawable.watchactflamedark;
                    }

                default:
                    if (darkTheme) {
                        return R.drawable.emergencyflame;
                    } else {
                        return R.drawable.emergencyflamedark;
                    }
            }
        }

        /**
         * Same theme lookup as getFireIcon(), so a missing preference means the dark theme.
         */
        public int icon() {
            FireGlobalData.getInstance();
            Context context = FireGlobalData.getAppContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String theme = prefs.getString(context.getString(R.string.theme), context.getString(R.string.darktheme));

            if (theme.contentEquals(context.getString(R.string.darktheme))) {
                return icon(true);
            } else {
                return icon(false);
            }
        }



        /**
         * Only NOTIFICATION depends on the theme, white on dark and black on light; the other
         * levels have fixed colours.
         */
        public int colour() {
            switch (this) {
                case WATCHACT:
                    return Color.rgb(150, 150, 0);
                case ADVICE:
                    return Color.BLUE;
                case EMERGENCY:
                    return Color.RED;
                default:
                    FireGlobalData.getInstance();
                    Context context = FireGlobalData.getAppContext();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String theme = prefs.getString(context.getString(R.string.theme), context.getString(R.string.darktheme));
                    if (theme.contentEquals(context.getString(R.string.darktheme))) {
                        return Color.WHITE;
                    } else {
                        return Color.BLACK;
                    }
            }
        }

    }

    /**
     * The parcel holds no file descriptors, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        // Only fireId is compared, once o is a Fire other than this one. Two different objects
        // with a null fireId are never equal.
        if (o == this) return true;
        if (!(o instanceof Fire)) return false;
        final String comparison = ((Fire)o).fireId;
        // contentEquals compares characters, so equal ids held in different String objects still
        // match.
        if ((comparison != null) && (this.fireId != null) && comparison.contentEquals(this.fireId)) {
            return true;
        }
        else {
            return false;
        }

    }


}
