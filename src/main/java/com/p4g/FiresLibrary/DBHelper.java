/*
 * Keeps fire notifications and watch zones in a local SQLite database through Android's
 * SQLiteOpenHelper, each row keyed by a text id. The insert methods turn a FireNotification or
 * WatchZone into ContentValues and skip null fields. The read methods walk a cursor and build new
 * objects from it, so the column constants and the shared date format must match in both
 * directions. Dates travel through text columns using that one format, and boolean flags through
 * integer columns. Both tables are created on first open and are dropped and rebuilt when the
 * schema version goes up.
 */
package com.p4g.FiresLibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Stores fire notifications and watch zones in Notifications.db. Each public method opens the
 * database, runs its statements and closes it again before returning, except getData, whose
 * cursor the caller reads.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASENAME = "Notifications.db";
    /**
     * Both writes and parses REPORTDATE, LASTSENT and ALERTLASTSENT. The pattern keeps only
     * minutes and a zone name, so seconds and milliseconds are lost on a round trip, and stored
     * text that does not match the pattern fails to parse.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
    public static final String WATCHZONETABLE = "WatchZoneTable";
    public static final String IDENTIFIER = "id";
    public static final String NAME = "Name";
    public static final String DEVICEID = "deviceId";
    public static final String ANDROIDDEVICEID = "androidDeviceId";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String STATE = "state";
    public static final String DISTANCE = "distance";
    public static final String LASTSENT = "lastSent";
    public static final String ON = "zoneOn";
    public static final String BUSHFIRE = "bushFire";
    public static final String BUILDINGFIRE = "buildingFire";
    public static final String HAZARDOUS = "hazardous";
    public static final String ALERTLASTSENT = "alertLastSent";
    public static final String PLANNEDBURNS = "plannedBurns";
    public static final String NOTIFICATIONSTABLE = "NotificationsTable";
    public static final String MESSAGE = "Message";
    public static final String FIREID = "FireId";
    public static final String WATCHZONE = "WatchZone";
    public static final String REPORTDATE = "ReportDate";

    public DBHelper(Context context) {
        // Schema version 1. Raising this number makes SQLiteOpenHelper call onUpgrade, which
        // throws away every stored row.
        super(context, DATABASENAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createNotification(db);
        createWatchZone(db);
    }

    private void createNotification(SQLiteDatabase db) {
        // REPORTDATE is declared as date, but the value written is the formatted text, which is
        // later read with getString and parsed.
        db.execSQL(
                "create table " + NOTIFICATIONSTABLE + "(" +
                        IDENTIFIER + " text primary key ," +
                        MESSAGE + " text ," +
                        FIREID + " text ," +
                        WATCHZONE + " text ," +
                        REPORTDATE + " date " +
                        ")"
        );
    }

    private void createWatchZone(SQLiteDatabase db) {
        // Coordinates go into text columns and come back as strings, which getAllWatchZones
        // converts with Double.valueOf. Flags and distance use integer columns.
        db.execSQL(
                "create table " + WATCHZONETABLE + "(" +
                        IDENTIFIER + " text primary key ," +
                        NAME + " text ," +
                        DEVICEID + " text ," +
                        ANDROIDDEVICEID + " text ," +
                        LATITUDE + " text ," +
                        LONGITUDE + " text ," +
                        STATE + " text ," +
                        DISTANCE + " integer ," +
                        LASTSENT + " text ," +
                        ON + " integer ," +
                        BUSHFIRE + " integer ," +
                        BUILDINGFIRE + " integer ," +
                        HAZARDOUS + " integer ," +
                        PLANNEDBURNS + " integer ," +
                        ALERTLASTSENT + " text" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before they are rebuilt, so every notification and watch zone is
        // lost and no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONSTABLE);
        db.execSQL("DROP TABLE IF EXISTS " + WATCHZONETABLE);
        onCreate(db);
    }

    public boolean insertNotification(FireNotification queryValues) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (queryValues.message != null) {
                values.put(MESSAGE, queryValues.message);
            }
            if (queryValues.fireId != null) {
                values.put(FIREID, queryValues.fireId);
            }
            if (queryValues.reportDate != null) {
                values.put(REPORTDATE, dateFormat.format(queryValues.reportDate));
            }
            if (queryValues.watchZone != null) {
                values.put(WATCHZONE, queryValues.watchZone);
            }
            // The key is the current time in milliseconds, so two inserts in the same millisecond
            // would produce the same value for this primary-key column.
            values.put(IDENTIFIER, Calendar.getInstance().getTime().getTime());
            // The row id returned by insert is not checked, so true means only that no exception
            // was thrown on the way.
            database.insert(NOTIFICATIONSTABLE, null, values);
            return true;
        } catch (Exception ex) {
            Log.d("DBHELPER", "failed to open database");
            return false;
        } finally {
            // If getWritableDatabase threw, database is still null here. The resulting exception
            // is caught and logged, and the method still returns false.
            try {
                database.close();
            } catch (Exception ex) {
                Log.d("DBHELPER", "Failed to close database");
            }
        }
    }

    public Cursor getData(int id) {
        // The caller reads the rows after this returns and closes the cursor, so neither the
        // cursor nor the database is closed here.
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is an int, so it is appended as plain digits with no quoting.
        return db.rawQuery("select * from " + NOTIFICATIONSTABLE + " where id = " + String.valueOf(id) + "", null);
    }

    public int numberOfRows() {
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
            // queryNumEntries counts the whole table, and its long result is narrowed to int.
            return (int) DatabaseUtils.queryNumEntries(database, NOTIFICATIONSTABLE);
        } finally {
            database.close();
        }
    }

    public int numberOfNotificationsForWatchZone(String watchZone) {
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getReadableDatabase();
            // sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so
            // a zone named it's home is sent as 'it''s home' and matched literally.
            res = db.rawQuery("select count(*) from " + NOTIFICATIONSTABLE + " where " + WATCHZONE + " = " + DatabaseUtils.sqlEscapeString(watchZone), null);
            // count(*) always yields exactly one row, so the loop runs once and count ends up as
            // that row's value, which is 0 when nothing matches.
            res.moveToFirst();
            int count = 0;
            while (!res.isAfterLast()) {
                count = res.getInt(0);
                res.moveToNext();
            }
            return count;
        } catch (Exception ex) {
            Log.d("DBHELPER", ex.getMessage());
            return 0;
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }
    }

    public Integer deleteNotification(String id) {
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getWritableDatabase();
            // The statement runs through a cursor, and getCount is evaluated before the finally
            // block closes the cursor and the database, so the returned value is fixed first.
            res = db.rawQuery("delete from " + NOTIFICATIONSTABLE + " where id = " + DatabaseUtils.sqlEscapeString(id), null);
            return res.getCount();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }
    }

    public Integer deleteNotificationsForWatchZone(String watchZone) {
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getWritableDatabase();
            // The zone name is escaped the same way as in numberOfNotificationsForWatchZone and
            // compared exactly.
            res = db.rawQuery("delete from " + NOTIFICATIONSTABLE + " where " + WATCHZONE + " = " + DatabaseUtils.sqlEscapeString(watchZone), null);
            return res.getCount();
        } catch (Exception ex) {
            // Any exception yields 0 here, whereas deleteNotification and deleteAllNotifications
            // let it propagate after closing.
            return 0;
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }
    }

    public Integer deleteAllNotifications() {
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getWritableDatabase();
            // Removes every notification row and leaves the watch zone table untouched.
            res = db.rawQuery("delete from " + NOTIFICATIONSTABLE, null);
            return res.getCount();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }
    }

    public ArrayList<FireNotification> getAllNotifications() {
        ArrayList<FireNotification> queryValues = new ArrayList<FireNotification>();
        Cursor res = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from " + NOTIFICATIONSTABLE, null);
            // On an empty result, moveToFirst leaves the cursor past the end, so the loop is
            // skipped and an empty list is returned.
            res.moveToFirst();
            while (!res.isAfterLast()) {
                FireNotification notification = new FireNotification();
                notification.message = (res.getString(res.getColumnIndex(MESSAGE)));
                notification.watchZone = (res.getString(res.getColumnIndex(WATCHZONE)));
                notification.fireId = (res.getString(res.getColumnIndex(FIREID))) ;
                notification.message = (res.getString(res.getColumnIndex(MESSAGE)));
                try {
                    // A NULL REPORTDATE or text that does not match dateFormat throws here. The
                    // notification is kept with a null reportDate instead of the whole read
                    // failing.
                    notification.reportDate = dateFormat.parse(res.getString(res.getColumnIndex(REPORTDATE)));
                } catch (Exception ex) {
                    notification.reportDate = null;
                }
                // The key was written as a number into a text column, so it comes back as its
                // decimal string.
                notification.identifier = (res.getString(res.getColumnIndex(IDENTIFIER)));
                queryValues.add(notification);
                res.moveToNext();
            }
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }

        return queryValues;
    }

    public boolean insertWatchZone(WatchZone queryValues) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (queryValues.name != null) {
                values.put(NAME, queryValues.name);
            }
            if (queryValues.deviceId != null) {
                values.put(DEVICEID, queryValues.deviceId);
            }
            if (queryValues.androidDeviceId != null) {
                values.put(ANDROIDDEVICEID, queryValues.androidDeviceId);
            }
            // Latitude and longitude are written together only when a location exists, so either
            // both columns are set or neither is.
            if (queryValues.location != null) {
                values.put(LATITUDE, queryValues.location.latitude);
                values.put(LONGITUDE, queryValues.location.longitude);
            }
            if (queryValues.state != null) {
                values.put(STATE, queryValues.state);
            }
            if (queryValues.distance != null) {
                values.put(DISTANCE, queryValues.distance);
            }
            if (queryValues.lastSent != null) {
                values.put(LASTSENT, dateFormat.format(queryValues.lastSent));
            }
            if (queryValues.on != null) {
                values.put(ON, queryValues.on);
            }
            if (queryValues.bushFire != null) {
                values.put(BUSHFIRE, queryValues.bushFire);
            }
            if (queryValues.buildingFire != null) {
                values.put(BUILDINGFIRE, queryValues.buildingFire);
            }
            if (queryValues.hazardous != null) {
                values.put(HAZARDOUS, queryValues.hazardous);
            }
            if (queryValues.alertLastSent != null) {
                values.put(ALERTLASTSENT, dateFormat.format(queryValues.alertLastSent));
            }
            if (queryValues.plannedBurns != null) {
                values.put(PLANNEDBURNS, queryValues.plannedBurns);
            }
            // When no id is given, one is made from the current time in milliseconds and written
            // back into the passed object, so the caller holds the key it can later pass to
            // deleteWatchZone.
            if (queryValues.identifier == null) {
                queryValues.identifier = Long.toString(Calendar.getInstance().getTimeInMillis());
            }
            values.put(IDENTIFIER, queryValues.identifier);
            // A zone whose id is already in the table is not replaced. insert rejects the
            // duplicate key without throwing, so true is still returned.
            database.insert(WATCHZONETABLE, null, values);
            return true;
        } finally {
            database.close();
        }
    }

    public Integer deleteWatchZone(String id) {
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getWritableDatabase();
            // Unlike the notification deletes, this one binds the id as a parameter instead of
            // escaping it into the SQL text.
            res = db.rawQuery("delete from " + WATCHZONETABLE + " where id = ?", new String[] {id});
            return res.getCount();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }
    }

    public Integer deleteAllWatchZones() {
        SQLiteDatabase db = null;
        Cursor res = null;
        try {
            db = this.getWritableDatabase();
            // Clears every watch zone but leaves the notification rows in place.
            res = db.rawQuery("delete from " + WATCHZONETABLE, null);
            return res.getCount();
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }
    }

    public ArrayList<WatchZone> getAllWatchZones() {
        ArrayList<WatchZone> queryValues = new ArrayList<WatchZone>();
        Cursor res = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            res = db.rawQuery("select * from " + WATCHZONETABLE, null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                WatchZone zone = new WatchZone();
                zone.name = (res.getString(res.getColumnIndex(NAME)));
                zone.identifier = (res.getString(res.getColumnIndex(IDENTIFIER)));
                zone.deviceId = (res.getString(res.getColumnIndex(DEVICEID))) ;
                zone.androidDeviceId = (res.getString(res.getColumnIndex(ANDROIDDEVICEID))) ;
                zone.state = (res.getString(res.getColumnIndex(STATE)));
                String latitude = (res.getString(res.getColumnIndex(LATITUDE)));
                String longitude = (res.getString(res.getColumnIndex(LONGITUDE)));
                // The coordinates are read back as text and converted with Double.valueOf into the
                // LatLng.
                zone.location = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                zone.distance = res.getInt(res.getColumnIndex(DISTANCE));
                try {
                    // A NULL or unparseable date leaves lastSent null.
                    zone.lastSent = dateFormat.parse(res.getString(res.getColumnIndex(LASTSENT)));
                } catch (Exception pex) {
                    zone.lastSent = null;
                }
                try {
                    // Treated the same way as lastSent above: a NULL or unmatched date leaves
                    // alertLastSent null.
                    zone.alertLastSent = dateFormat.parse(res.getString(res.getColumnIndex(ALERTLASTSENT)));
                } catch (Exception ex) {
                    zone.alertLastSent = null;
                }
                // Each flag is true only when its column holds exactly 1, and 0 or any other value
                // gives false. The same local variable is reused for all five flags.
                int on = res.getInt(res.getColumnIndex(ON));
                zone.on = true;
                if (on != 1) {
                    zone.on = false;
                }
                on = res.getInt(res.getColumnIndex(BUILDINGFIRE));
                zone.buildingFire = true;
                if (on != 1) {
                    zone.buildingFire = false;
                }
                on = res.getInt(res.getColumnIndex(BUSHFIRE));
                zone.bushFire = true;
                if (on != 1) {
                    zone.bushFire = false;
                }
                on = res.getInt(res.getColumnIndex(HAZARDOUS));
                zone.hazardous = true;
                if (on != 1) {
                    zone.hazardous = false;
                }
                on = res.getInt(res.getColumnIndex(PLANNEDBURNS));
                zone.plannedBurns = true;
                if (on != 1) {
                    zone.plannedBurns = false;
                }
                queryValues.add(zone);
                res.moveToNext();
            }
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            db.close();
        }

        return queryValues;
    }


}
