/*
 * Converts wind speeds held in knots into the user's chosen unit and formats them as text. The
 * unit comes from a static cache set by setSpeedUnit or, failing that, from the int stored under
 * OUTUNITSREQUIRED, which defaults to knots. SpeedUnit supplies each unit's label and multiplier;
 * Beaufort is banded rather than multiplied.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Convert {
    public static String OUTUNITSREQUIRED="OutUnitsRequired";
    /**
     * Once set by setSpeedUnit, this overrides the stored preference for the life of the process;
     * until then getSpeedUnit reads preferences on every call.
     */
    private static SpeedUnit speedUnit;



    public enum SpeedUnit
    {
        KMH(0),MPH(1),MS(2),KNOTS(3),BEAUFORT(4);

        private int value;
        /**
         * Constants are declared in the order of their ints 0 to 4, so fromInt(i) indexes this
         * array directly and reverses getValue; any other int throws
         * ArrayIndexOutOfBoundsException.
         */
        private static SpeedUnit[] allValues = values();
        SpeedUnit(int value)
        {
            this.value=value;
        }

        public int getValue()
        {
            return this.value;
        }

        public static SpeedUnit fromInt(int i) {
            return allValues[i];
        }

        public String getOutputString()
        {
            switch (this) {
                case KMH:
                    return "km/h";
                case MPH: //Miles per Hour
                    return "mph";
                case MS: //Metres/Second
                    return "m/s";
                case KNOTS: //knots
                    return "kn";
                case BEAUFORT:
                    return "Bft.";
                default:
                    return "knots";
            }
        }

        /**
         * Multiplier from knots to this unit; knots and Beaufort return 1.
         */
        public float getConversionFactor()
        {
            switch (this) {
                case KMH: //Kilometres per hour default conversion
                    return 1.851984f;
                case MPH: //Miles per Hour
                    return 1.1507795f;
                case MS: //Metres/Second
                    return 0.51444f;
                default:
                    return 1.0f;
            }
        }

    }

    //Default conversion factor is 1 for knots.


    public static float convertSpeed(Context uiContext, float knots) {

        SpeedUnit outputSpeedUnit=getSpeedUnit(uiContext);
        float output;
        switch (outputSpeedUnit) {
            case KMH: //Kilometres per hour default conversion
            case MPH: //Miles per Hour
            case MS: //Metres/Second
            case KNOTS:
                // Example: 10 knots in KMH gives 10 × 1.851984 = 18.51984.
                output = knots * outputSpeedUnit.getConversionFactor();
                break;
            case BEAUFORT:
                // Each band is checked by its upper limit in turn: 0.4 kn gives force 0, 12 kn
                // falls in the band above 10 up to 16 and gives 4, and anything above 63 gives 12.
                if (knots < 0.5)
                    output = 0;
                else if (knots <= 3)
                    output = 1;
                else if (knots <= 6)
                    output = 2;
                else if (knots <= 10)
                    output = 3;
                else if (knots <= 16)
                    output = 4;
                else if (knots <= 21)
                    output = 5;
                else if (knots <= 27)
                    output = 6;
                else if (knots <= 33)
                    output = 7;
                else if (knots <= 40)
                    output = 8;
                else if (knots <= 47)
                    output = 9;
                else if (knots <= 55)
                    output = 10;
                else if (knots <= 63)
                    output = 11;
                else
                    output = 12;
                break;
            default: //Don't change if we don't know what we're doing
                output = knots*outputSpeedUnit.getConversionFactor();
                break;
        }



        return output;
    }

    public static String convertSpeed(Context uiContext, float knots, Boolean printUnits) {

        SpeedUnit outputSpeedUnit=getSpeedUnit(uiContext);

        //Find the string to print
        String outputUnits="";
        // The label is added only on request, after a separating space.
        if (printUnits)
        {
            outputUnits=" ";
            outputUnits+=outputSpeedUnit.getOutputString();
        }

        float output = convertSpeed(uiContext,knots);

        // Shows one decimal in the default locale's number format; the 10-knot KMH example prints
        // "18.5 km/h", and Beaufort force 4 prints "4.0 Bft.".
        return String.format("%1.1f",output) + outputUnits;
    }


    public  static SpeedUnit getSpeedUnit(Context context)
    {
        if (speedUnit != null)
            return speedUnit;

        // Without a context the result is knots; with one, the stored int (knots if absent) is
        // turned into a unit but is not cached.
        if (context!=null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            int choiceNo = settings.getInt(OUTUNITSREQUIRED, SpeedUnit.KNOTS.value);

            //Work out what units the user wants and what the string is
            return SpeedUnit.fromInt(choiceNo);
        }
        return SpeedUnit.fromInt(SpeedUnit.KNOTS.value);
    }

    public static void setSpeedUnit(Context context,SpeedUnit choice)
    {
        speedUnit=choice;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(OUTUNITSREQUIRED);
        // Stores the unit's int value, which fromInt reads back; commit writes synchronously.
        editor.putInt(OUTUNITSREQUIRED,speedUnit.getValue());
        editor.commit();
    }
}
