/*
 * Holds one alert record and turns its free-text type or category into an AlertType severity,
 * which then picks the alert's colour, icon and sort rank. setType and setCategory both write
 * sortType, so whichever runs last wins. setType reads title without a null check, so title must
 * be set before it is called. typeColour, iconName, alertCentre and displaWebString read the
 * stored fields to build map and detail output. writeToParcel and readFromParcel must keep the
 * same field order so the alert can be passed between screens.
 */
package com.p4g.VICFires;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.App.AppType;
import com.p4g.FiresLibrary.FireGlobalData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Alert implements Parcelable {

    /**
     * Bundle key under which an alert is stored when it is passed in extras.
     */
    public static String BUNDLEKEY = "Alert";

    public String identifier;
    public String title;
    public Date recordedDate;
    public String email;
    public String type;
    /**
     * Derived severity set by setType or setCategory; it is written to a parcel as its int value
     * and read back through setAlertType.
     */
    public AlertType sortType;
    public String category;
    public String webBody;
    public String description;
    public Date	effectiveDate;
    public Date expiryDate;
    public Date	nextUpdate;
    public String size;
    public String instruction;
    public String locationDescription;
    public String area;
    public ArrayList<AlertLocation> points;
    /**
     * Each inner list is one ring of boundary points; when present, alertCentre prefers these over
     * points.
     */
    public ArrayList<ArrayList<LatLng>> coordinates;

    public int index;

    public Alert() {
        points = new ArrayList<>();
        coordinates = new ArrayList<>();
    }

    /**
     * Rebuilds an {@link Alert} from a {@link Parcel}.
     */
    public Alert(Parcel inParcel) {
        readFromParcel(inParcel);
    }

    /**
     * Copies field references, so the points and coordinates lists are shared with the original
     * and changes to one list show in both alerts.
     */
    public Alert copy() {

        Alert a = new Alert();

        a.identifier = identifier;
        a.title = title;
        a.recordedDate = recordedDate;
        a.email = email;
        a.type = type;
        a.sortType = sortType;
        a.webBody = webBody;

        a.description = description;
        a.effectiveDate = effectiveDate;
        a.expiryDate = expiryDate;

        a.size = size;
        a.instruction = instruction;
        a.locationDescription = locationDescription;
        a.area = area;
        a.points = points;
        a.coordinates = coordinates;
        a.index = index;

        return a;
    }
    @Override
    public boolean equals(Object other) {
        // Two alerts count as equal when their identifiers hold the same characters, whatever
        // their other fields contain.
        Alert a = (Alert) other;
        if (a.identifier.contentEquals(identifier)) return true;
        return false;
    }

    /** Alert types, lowest to highest severity. */
    public enum AlertType {

        /**
         * The ids run 0 to 6 in the same order as severity, and value() and setAlertType convert
         * between them for the parcel round trip.
         */
        Other(0),
        PERMITTEDBURN(1),
        COMMUNITYUPDATE(2),
        NOTIFICATION(3),
        ADVICE(4),
        WATCHACT(5),
        EMERGENCY(6);

        private int id;

        AlertType(int id) {
            this.id = id;
        }

        /**
         * Maps 0 to 6 to their types; any other int, such as 9 or -1, falls back to EMERGENCY.
         */
        public static AlertType setAlertType (int value) {
            switch (value) {
                case 0: return Other;
                case 1: return PERMITTEDBURN;
                case 2: return COMMUNITYUPDATE;
                case 3: return NOTIFICATION;
                case 4: return ADVICE;
                case 5: return WATCHACT;
                case 6: return EMERGENCY;
                default:return EMERGENCY;
            }
        }

        public int value () {
            int i = 0;
            switch (this) {
                case Other: i=0;break;
                case PERMITTEDBURN: i=1;break;
                case COMMUNITYUPDATE: i=2;break;
                case NOTIFICATION: i=3;break;
                case ADVICE: i=4;break;
                case WATCHACT: i=5;break;
                case EMERGENCY: i=6;break;
                default: i=6;
            }
            return i;
        }
    }

    /**
     * Case-insensitive substring test, so "Watch and Act - Example Rd" or "Emergency Warning" both
     * return true, and a name with none of the six phrases returns false.
     */
    public static Boolean isAlert(String name) {
        if (name.toUpperCase().contains("WARNING")) return true;
        if (name.toLowerCase().contains("advice")) return true;
        if (name.toLowerCase().contains("watch and act")) return true;
        if (name.toLowerCase().contains("notification")) return true;
        if (name.toLowerCase().contains("community update")) return true;
        if (name.toLowerCase().contains("emergency")) return true;

        return false;
    }

    /**
     * Spaces are stripped before matching, so "Watch and Act" becomes "watchandact" and maps to
     * WATCHACT. The first matching branch wins: "Emergency Warning" becomes "emergencywarning",
     * which is not exactly "warning", so it falls through to EMERGENCY.
     */
    public void setType(String aType) {
        type = aType;
        String cname = type.replaceAll(" ","");

        // A title containing "advice" or a type containing "storm" gives ADVICE before any later
        // test is tried, even when the type itself says emergency.
        if (cname.toLowerCase(Locale.ENGLISH).contentEquals("advice") ||
                title.toLowerCase().contains("advice") || cname.toLowerCase().contains("storm")) {
            sortType = AlertType.ADVICE;
        } else if (cname.toLowerCase(Locale.ENGLISH).contentEquals("communityupdate") ||
                cname.toLowerCase().contains("allclear") ||
                cname.toLowerCase().contains("cancel")) {
            sortType = AlertType.COMMUNITYUPDATE;
        } else if (cname.toLowerCase().contains("reductionburn")) {
            sortType = AlertType.PERMITTEDBURN;
        } else if (cname.toLowerCase(Locale.ENGLISH).contentEquals("watchandact") ||
                cname.toLowerCase(Locale.ENGLISH).contentEquals("warning")){
            sortType = AlertType.WATCHACT;
        } else if (cname.toLowerCase(Locale.ENGLISH).contains("emergency") ||
                title.toLowerCase(Locale.ENGLISH).contains("emergency")){
            sortType = AlertType.EMERGENCY;
        } else {
            sortType = AlertType.Other;
        }
    }

    /**
     * Most tests compare the whole upper-cased category, while "REDUCTION BURN" and "NON-URGENT"
     * only need to appear in it. Branch order decides ties: category "Emergency Warning" with a
     * title containing "Watch and Act" gives WATCHACT, because that branch is tested first.
     */
    public void setCategory(String aType) {
        if (aType != null) {
            category = aType;
            // Unlike setType, which maps "allclear" to COMMUNITYUPDATE, this method maps an
            // "ALLCLEAR" category to ADVICE.
            if (category.toUpperCase().contentEquals("ADVICE") || category.toUpperCase().contentEquals("ALLCLEAR")) {
                sortType = AlertType.ADVICE;
            } else if (category.toUpperCase().contentEquals("COMMUNITY UPDATE") ||
                    category.toUpperCase().contentEquals("COMMUNITY INFORMATION") ||
                    category.toUpperCase().contentEquals("STORM")) {
                sortType = AlertType.COMMUNITYUPDATE;
            } else if (category.toUpperCase().contains("REDUCTION BURN")) {
                sortType = AlertType.PERMITTEDBURN;
            } else if (category.toUpperCase().contentEquals("WATCH AND ACT") ||
                    category.toUpperCase().contentEquals("WARNING") ||
                    category.toUpperCase(Locale.ENGLISH).contentEquals("TAKE ACTION") ||
                    (title != null && title.toUpperCase(Locale.ENGLISH).contains("WATCH AND ACT"))) {
                sortType = AlertType.WATCHACT;
            } else if (AppType.appType() == AppType.TAS && category.toUpperCase().contains("NON-URGENT")) {
                sortType = AlertType.COMMUNITYUPDATE;
            } else if (category.toUpperCase().contentEquals("EMERGENCY WARNING") ||
                    category.toUpperCase().contentEquals("EMERGENCY") ||
                    (title != null && title.toUpperCase(Locale.ENGLISH).contains("EMERGENCY"))) {
                sortType = AlertType.EMERGENCY;
            } else {
                sortType = AlertType.Other;
            }
        } else {
            // A null category leaves the category field unchanged and gives the highest severity.
            sortType = AlertType.EMERGENCY; // default to this when category unspecified
        }
    }

    /**
     * Reads the theme preference on every call and treats an unset preference as the dark theme. A
     * null sortType uses the Other colour.
     */
    public int typeColour() {
        App myApp = (App) FireGlobalData.getAppContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myApp);
        String curTheme = prefs.getString(myApp.getString(R.string.theme), myApp.getString(R.string.darktheme));
        if (curTheme.contentEquals(myApp.getString(R.string.darktheme))) {
            if (sortType != null) {
                return colour(sortType);
            }
            return colour(Alert.AlertType.Other); }
        else {
            if (sortType != null) {
                return lightColour(sortType);
            }
            return lightColour(Alert.AlertType.Other);
        }
    }

    public int typeFadedColour() {

        int col = typeColour();
        // Keeps the type colour's RGB with alpha 31 out of 255, about 12% opacity; for example,
        // RED becomes argb(31, 255, 0, 0).
        return Color.argb(31, Color.red(col), Color.green(col), Color.blue(col));
    }

    public int iconName() {
        if (sortType != null) {
            return IconName(sortType);
        }
        return IconName(AlertType.Other);
    }

    /**
     * Other, NOTIFICATION and COMMUNITYUPDATE share one drawable, and EMERGENCY takes the default
     * branch.
     */
    public static int IconName(AlertType sortType) {
        switch (sortType) {
            case WATCHACT: return R.drawable.warningwatch;
            case COMMUNITYUPDATE: return R.drawable.communityupdate;
            case Other: return R.drawable.communityupdate;
            case ADVICE: return R.drawable.warningadvice;
            case PERMITTEDBURN: return R.drawable.permittedflame;
            case NOTIFICATION: return R.drawable.communityupdate;
            default: return R.drawable.warningemergency;
        }
    }

    /**
     * Same mapping as IconName but with the flame drawables, and it switches on sortType directly.
     */
    public int oldiconName() {
        switch (sortType) {
            case WATCHACT: return R.drawable.watchflame;
            case COMMUNITYUPDATE: return R.drawable.communityupdate;
            case Other: return R.drawable.communityupdate;
            case ADVICE: return R.drawable.adviceflame;
            case PERMITTEDBURN: return R.drawable.permittedflame;
            case NOTIFICATION: return R.drawable.communityupdate;
            default: return R.drawable.emergencyflame;
        }
    }

    /**
     * Palette for the dark theme: four low-severity types share light blue (163, 232, 255), ADVICE
     * is yellow, WATCHACT is orange and EMERGENCY is red.
     */
    public static int colour(AlertType sortType) {
        switch (sortType) {
            case COMMUNITYUPDATE: return Color.argb(255, 163, 232, 255);
            case WATCHACT: return Color.argb(255, 255, 128, 0);
            case NOTIFICATION: return Color.argb(255, 163, 232, 255);
            case ADVICE: return Color.YELLOW;
            case PERMITTEDBURN: return Color.argb(255, 163, 232, 255);
            case Other: return Color.argb(255, 163, 232, 255);
            default: return Color.RED;
        }
    }

    /**
     * Palette for the light theme: the low-severity types become dark grey, and ADVICE uses a
     * darker yellow so it stays readable on a light background.
     */
    public static int lightColour(AlertType sortType) {
        switch (sortType) {
            case COMMUNITYUPDATE: return Color.DKGRAY;
            case WATCHACT: return Color.argb(255, 255, 128, 0);
            case NOTIFICATION: return 	Color.DKGRAY;
            case ADVICE: return Color.argb(255, 176, 176, 9);
            case PERMITTEDBURN: return 	Color.DKGRAY;
            case Other: return Color.DKGRAY;
            default: return Color.RED;
        }
    }

    /**
     * Formats day/month/year with a 12-hour clock and an AM/PM marker, and is shared by every
     * alert.
     */
    static SimpleDateFormat outDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    /**
     * Returns the midpoint of the bounding box over all rings, not the area centroid. For example,
     * points (-37, 145) and (-38, 146) give (-37.5, 145.5). The starting extremes are replaced by
     * the first point visited.
     */
    private LatLng findCentre(ArrayList<ArrayList<LatLng>> boundaries) {
        double top = -Double.MAX_VALUE;
        double bottom = Double.MAX_VALUE;
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;

        for (ArrayList<LatLng> points : boundaries) {
            for(LatLng coord : points) {
                if (coord.latitude > top) top = coord.latitude;
                if (coord.longitude > right) right = coord.longitude;
                if (coord.latitude < bottom) bottom = coord.latitude;
                if (coord.longitude < left) left = coord.longitude;
            }
        }
        double centreLat = (top + bottom) / 2;
        double centreLong = (left + right) / 2;

        return new LatLng(centreLat, centreLong);

    }

    /**
     * Uses polygon coordinates first, then the first point, and returns null when both lists are
     * null or empty.
     */
    public LatLng alertCentre() {
        if (coordinates != null && coordinates.size() > 0) {
            return findCentre(coordinates);
        }
        if (points != null && points.size() > 0) {
            return points.get(0).point;
        }
        return null;
    }

    /**
     * A supplied webBody is returned as is. Otherwise an HTML fragment is built from the title and
     * location, then either the effective date or the recorded date, then either the expiry or the
     * next update, and finally the description and the instruction.
     */
    public String displaWebString() {
        if (webBody != null) return webBody;
        String retStr = "<H3>" + title + "</H3>";
        if (locationDescription != null) {
            String loctype = type;
            // When type is null, the category labels the location heading instead.
            if (loctype == null && category != null) loctype = category;
            retStr += "<H3>" + loctype + ": " + locationDescription + "</H3>";
        }
        if (effectiveDate != null) {
            retStr += "Effective: " + outDate.format(effectiveDate);
        } else if (recordedDate != null) {
            retStr += "Updated: " + outDate.format(recordedDate) + "<br>";
        }
        if (expiryDate != null) {
            retStr += "<br>Warning expires: " + outDate.format(expiryDate) + "<br>";
        } else if (nextUpdate != null) {
            retStr += "<br>Next update: " + outDate.format(nextUpdate) + "<br>";
        }
        if (description != null)  {
            retStr += "<br>" + description;
        }
        if (instruction != null) {
            retStr +=  "<br>" + instruction;
        }

        return retStr;
    }


    // Parcelable methods

    /**
     * Required by {@link Parcelable}; this class has no special marshalled contents.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this alert to a {@link Parcel}; read back by {@link #Alert(Parcel)}.
     */
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match readFromParcel exactly, or every later value is read into
        // the wrong field.
        out.writeString(identifier);
        out.writeString(title);
        out.writeSerializable(recordedDate);
        out.writeString(email);
        out.writeString(type);
        // Calls value() on sortType, so setType or setCategory must have run before the alert is
        // written.
        out.writeInt(sortType.value());
        out.writeString(webBody);
        out.writeString(description);
        out.writeSerializable(effectiveDate);
        out.writeSerializable(expiryDate);
        out.writeString(size);
        out.writeString(instruction);
        out.writeString(locationDescription);
        out.writeString(area);
        out.writeTypedList(points);
        out.writeInt(index);
        out.writeString(category);
        out.writeSerializable(nextUpdate);
        out.writeList(coordinates);
    }

    private void readFromParcel(Parcel in) {
        identifier = in.readString();
        title = in.readString();
        recordedDate = (Date)in.readSerializable();
        email = in.readString();
        type = in.readString();
        sortType = AlertType.setAlertType(in.readInt());
        webBody = in.readString();
        description = in.readString();
        effectiveDate = (Date)in.readSerializable();
        expiryDate = (Date)in.readSerializable();
        size = in.readString();
        instruction = in.readString();
        locationDescription = in.readString();
        area =  in.readString();
        // A fresh list is made because readTypedList fills the list it is given.
        points = new ArrayList<>();
        in.readTypedList(points, AlertLocation.CREATOR);
        // index, category and nextUpdate are written before the coordinates
        index = in.readInt();
        category = in.readString();
        nextUpdate = (Date)in.readSerializable();
        // If reading the coordinates fails, the alert keeps an empty list, and alertCentre then
        // falls back to points.
        try {
            coordinates = new ArrayList<>();
            in.readList(coordinates, LatLng.class.getClassLoader());
        } catch (Exception e) {
            coordinates = new ArrayList<>();
        }
    }

    /**
     * Creator used to rebuild an Alert from a parcel.
     */
    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}
