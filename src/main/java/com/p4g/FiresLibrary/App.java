/*
 * Picks the app's state variant once, when the process builds its Application. The constructor
 * reads the flavour of the app's build and stores the matching AppType in a static field. The rest
 * of the code reaches that field through App.appType or AppType.appType(). Each AppType constant
 * carries one state's texts, source site, planned-burn label, warnings flag and logo resource.
 */
package com.p4g.FiresLibrary;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * The fires application. The app's own subclass (the one the manifest names) sits in the package
 * of the app's BuildConfig, so the constructor reads FLAVOR there: appType is set before anything
 * in the app can ask for it.
 */
public class App extends com.p4g.WeatherLibrary.App {

    public static AppType appType;
    public static boolean debug = false;

    public App() {
        try {
            // getClass() is the runtime subclass, so the lookup runs in that subclass's package.
            // For a subclass in com.p4g.VICFires it reads com.p4g.VICFires.BuildConfig.FLAVOR.
            // Locale.ROOT keeps the upper-casing independent of the device language.
            String flavour = (String) Class.forName(getClass().getPackage().getName() + ".BuildConfig")
                    .getField("FLAVOR").get(null);
            // A flavour of "qld" becomes "QLD" and selects AppType.QLD. A flavour that matches no
            // constant makes valueOf throw IllegalArgumentException, which the catch below does
            // not take.
            appType = AppType.valueOf(flavour.toUpperCase(Locale.ROOT));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no BuildConfig.FLAVOR beside " + getClass().getName(), e);
        }
    }

    public enum AppType {
        VIC("VIC", "Victoria", "VIC Fires", "https://emergency.vic.gov.au", "Planned Burn", true, R.drawable.logo_vic),
        QLD("QLD", "Queensland", "QLD Fires", "https://ruralfire.qld.gov.au", "Planned Burn", true, R.drawable.logo_qld),
        NSW("NSW", "New South Wales", "NSW Fires", "https://www.rfs.nsw.gov.au", "Hazard Reduction", true, R.drawable.logo_nsw),
        SA("SA", "South Australia", "SA Fires", "https://www.cfs.sa.gov.au", "Planned Burn", false, R.drawable.logo_sa),
        TAS("TAS", "Tasmania", "TAS Fires", "http://www.fire.tas.gov.au", "Planned Burn", true, R.drawable.logo_tas);

        private final String shortName;
        private final String stateName;
        private final String appTitle;
        private final String sourcURL;
        private final String planned;
        private final boolean alertDataRequired;
        private final int logo;

        AppType(String shortName, String stateName, String appTitle, String sourcURL, String planned,
                boolean alertDataRequired, int logo) {
            this.shortName = shortName;
            this.stateName = stateName;
            this.appTitle = appTitle;
            this.sourcURL = sourcURL;
            this.planned = planned;
            this.alertDataRequired = alertDataRequired;
            this.logo = logo;
        }

        /**
         * Null until an App has been constructed.
         */
        public static AppType appType() {
            return App.appType;
        }

        public String shortName() {
            return shortName;
        }

        // as in the State column of assets/FireStates.txt
        public String stateName() {
            return stateName;
        }

        public String appTitle() {
            return appTitle;
        }

        public String sourcURL() {
            return sourcURL;
        }

        // label of the planned burns filter
        public String planned() {
            return planned;
        }

        // SA has no warnings feed (GetAlertData reads VIC, QLD, NSW and TAS)
        public boolean alertDataRequired() {
            return alertDataRequired;
        }

        /**
         * Resolves the drawable through the Application context, which is only set once onCreate
         * has run. notificationLogo hands back the raw resource id and needs no context.
         */
        public Drawable logo() {
            return ContextCompat.getDrawable(context(), logo);
        }

        public int notificationLogo() {
            return logo;
        }
    }
}
