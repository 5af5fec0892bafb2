/*
 * Builds the fixed catalogue of radar sites, grouped under short state codes. getAllRadarURLS
 * makes one RadarURL per group, fills its towns list by calling fillTown once per site, and
 * returns the seven groups in a fixed order. fillTown turns two parallel arrays, identifiers and
 * area labels, into a Radar with a centre Location and one RadarArea per identifier. Nothing is
 * cached or shared between calls: every call builds new objects, so a caller can change the
 * returned lists without affecting later calls.
 */
package com.p4g.WeatherLibrary;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RadarLocations {


    /**
     * Creates one Radar. places and area are parallel arrays: element x of each describes the same
     * RadarArea. dopplerMap and transparent may be null, and null means "leave unset" or "keep the
     * default". places, area and loc must not be null.
     */
    public static Radar fillTown(String name, String[] places, String[] area, String dopplerMap, String transparent, LatLng loc){
        // The Radar is new on every call, so the same site listed under two groups yields two
        // independent objects.
        Radar r = new Radar();
        r.name = name;

        // set the center of the locations
        r.center = new Location("Radar");
        // Copies only latitude and longitude from the LatLng. The string given to the Location
        // constructor is just a provider label, not a source of data.
        r.center.setLatitude(loc.latitude);
        r.center.setLongitude(loc.longitude);
        // Starts empty and is filled in the order of places, so the display order of areas follows
        // the array order given by the caller.
        r.radarAreas = new ArrayList<>();

        // The loop runs over places.length, so area must have at least as many entries as places
        // or area[x] throws ArrayIndexOutOfBoundsException. Extra area entries are ignored. Empty
        // arrays give a Radar with no areas.
        for(int x=0;x<places.length;x++){
            RadarArea ra = new RadarArea();
            ra.identifier = places[x];
            // The label is used as given, whether "64 km" or a bare "64".
            ra.area = area[x];
            // The doppler map is attached only to the area whose label equals
            // RadarArea.DOPPLERNAME. If no label matches, the dopplerMap argument is silently
            // dropped. contentEquals throws if an area label is null.
            if( ra.area.contentEquals(RadarArea.DOPPLERNAME) && dopplerMap != null){
                ra.dopplerMap = dopplerMap;
            }
            // Every identifier becomes an area, including the one that takes the doppler map.
            r.radarAreas.add(ra);
        }

        // only override the transparency type when one is given
        if(transparent != null){
            r.transparent = transparent;
        }

        // The returned Radar always has name, center and radarAreas set. transparent holds
        // whatever Radar starts with unless an argument was passed.
        return r;
    }

    /**
     * Rebuilds the whole catalogue on each call, which means many allocations per call. Groups
     * come back in this order: VIC, NSW, TAS, WA, SA, NT, QLD. Within each group, towns keep the
     * order they are added in below.
     */
    public static ArrayList<RadarURL> getAllRadarURLS(){
        // Outer list: one RadarURL per group, in the order they are added.
        ArrayList<RadarURL> allStates = new ArrayList<>();


        //
        // VIC radars
        //
        RadarURL r = new RadarURL();
        // The group name is the only label a RadarURL carries. Its towns are set just before it is
        // added to allStates.
        r.name = "VIC";
        ArrayList<Radar> list = new ArrayList<>();

        // Identifier and label pair by index. For example, "IDR024" gets "64 km" and "IDR02I" gets
        // "Wind". "IDR023" is passed as the doppler map and lands only on the area whose label
        // matches RadarArea.DOPPLERNAME.
        list.add(fillTown("Melbourne", new String[]{"IDR024", "IDR023", "IDR022", "IDR021", "IDR02I"}, new String[]{"64 km", "128 km","256 km", "512 km", "Wind"}, "IDR023", null, new LatLng(-37.86,144.76)));
        // Passing "Alt" replaces the Radar's default transparency. The VIC entries that pass null
        // keep the default.
        list.add(fillTown("Melbourne Airport", new String[]{"IDR513", "IDR512"}, new String[]{"128 km", "256 km"}, null, "Alt", new LatLng(-37.67, 144.83)));
        list.add(fillTown("Bairnsdale", new String[]{"IDR683", "IDR682", "IDR681"}, new String[]{"128 km", "256 km", "512 km" }, null, null, new LatLng(-37.89, 147.56)));
        list.add(fillTown("Mildura", new String[]{"IDR303", "IDR302", "IDR301"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-34.23, 142.08)));
        list.add(fillTown("Yarrawonga", new String[]{"IDR494", "IDR493", "IDR492", "IDR491", "IDR49I"}, new String[]{"64 km", "128 km","256 km", "512 km", "Wind"}, "IDR493", null, new LatLng(-36.03, 146.03)));
        list.add(fillTown("Mt Gambier", new String[]{"IDR143", "IDR142", "IDR141"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-37.75, 140.77)));
        // Hands the list over by reference, which is why a new list is created for each later
        // group.
        r.towns = list;
        allStates.add(r);

        //
        // NSW radars
        //
        list = new ArrayList<>();
        // A new RadarURL and list are needed for every group. Reusing the previous ones would
        // change the VIC entry already stored in allStates.
        r = new RadarURL();
        r.name = "NSW";
        // The area labels here are bare numbers without " km" and are stored exactly as written.
        list.add(fillTown("Sydney (Terrey Hills)", new String[]{"IDR714", "IDR713", "IDR712", "IDR711", "IDR71I"}, new String[]{"64", "128","256", "512", "Wind"}, "IDR713", null, new LatLng(-33.7, 151.21)));
        list.add(fillTown("Wollongong (Appin)", new String[]{"IDR034", "IDR033", "IDR032", "IDR031", "IDR03I"}, new String[]{"64", "128","256", "512", "Wind"}, "IDR033", null, new LatLng(-34.264, 150.874 )));
        list.add(fillTown("Canberra", new String[]{"IDR403", "IDR402", "IDR401"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-35.66, 149.51)));
        list.add(fillTown("Grafton", new String[]{"IDR283", "IDR282", "IDR281"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-29.62, 152.97)));
        // Mildura also appears under VIC and SA. Each listing is a separate Radar with the same
        // identifiers and centre, told apart only by name and transparency.
        list.add(fillTown("Mildura (pt)", new String[]{"IDR303", "IDR302", "IDR301"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-34.23, 142.08)));
        list.add(fillTown("Moree (pt)", new String[]{"IDR533", "IDR532", "IDR531"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-29.5, 149.85)));
        list.add(fillTown("Namoi (Blackjack Mountain)", new String[]{"IDR694", "IDR693", "IDR692", "IDR691", "IDR69I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR693", null, new LatLng(-31.0240, 150.1915 )));
        list.add(fillTown("Newcastle", new String[]{"IDR043", "IDR042", "IDR041"}, new String[]{"128 km", "256 km", "512 km"}, "IDR693", null,new LatLng(-32.73, 152.027)));
        list.add(fillTown("Wagga Wagga (pt)", new String[]{"IDR553", "IDR552", "IDR551"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-35.17, 147.47)));
        // The same site as the VIC Yarrawonga entry, built again as a separate object.
        list.add(fillTown("Yarrawonga", new String[]{"IDR494", "IDR493", "IDR492", "IDR491", "IDR49I"}, new String[]{"64 km", "128 km","256 km", "512 km", "Wind"}, "IDR493", null, new LatLng(-36.03, 146.03)));
        list.add(fillTown("Norfolk Island (pt)", new String[]{"IDR623", "IDR622", "IDR621"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-29.033, 167.933)));

        r.towns = list;
        allStates.add(r);

        //
        // TAS radars
        //
        list = new ArrayList<Radar>();
        // TAS has only two towns. The first has five areas with a doppler map, the second three
        // areas without one.
        r = new RadarURL();
        r.name = "TAS";
        list.add(fillTown("Hobart (Mt Koonya)", new String[]{"IDR764", "IDR763", "IDR762", "IDR761", "IDR76I"}, new String[]{"64 km", "128 km","256 km", "512 km", "Wind"}, "IDR763", null, new LatLng(-43.1122, 147.8061)));
        list.add(fillTown("N.W. Tasmania", new String[]{"IDR523", "IDR522", "IDR521"}, new String[]{"128 km", "256 km", "512 km"}, null, null,new LatLng(-41.181, 145.579)));
        r.towns = list;
        allStates.add(r);

        //
        // WA radars
        //
        list = new ArrayList<Radar>();
        r = new RadarURL();
        r.name = "WA";
        // From WA onward most entries pass "Alt" for transparency, unlike VIC and NSW, where most
        // pass null.
        list.add(fillTown("Perth (Serpentine)", new String[]{"IDR704", "IDR703", "IDR702", "IDR701", "IDR70I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR703","Alt", new LatLng(-32.39, 115.87)));
        list.add(fillTown("Albany (pt)", new String[]{"IDR313", "IDR312", "IDR311"}, new String[]{"128 km", "256 km", "512 km"},  null, null,new LatLng(-34.94, 117.8)));
        list.add(fillTown("Broome (pt)", new String[]{"IDR173", "IDR172", "IDR171"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-17.95, 122.23)));
        list.add(fillTown("Carnarvon (pt)", new String[]{"IDR053", "IDR052", "IDR051"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-24.88, 113.67)));
        list.add(fillTown("Dampier", new String[]{"IDR153", "IDR152", "IDR151"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-20.65, 116.69)));
        list.add(fillTown("Esperance (pt)", new String[]{"IDR323", "IDR322", "IDR321"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-33.83, 121.89)));
        list.add(fillTown("Geraldton (pt)", new String[]{"IDR063", "IDR062", "IDR061"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-28.8, 114.7)));
        list.add(fillTown("Giles (pt)", new String[]{"IDR443", "IDR442", "IDR441"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-25.03, 128.3)));
        list.add(fillTown("Halls Creek (pt)", new String[]{"IDR393", "IDR392", "IDR391"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-18.23, 127.66)));
        list.add(fillTown("Kalgoorlie (pt)", new String[]{"IDR483", "IDR482", "IDR481"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-30.79, 121.45)));
        list.add(fillTown("Learmonth", new String[]{"IDR293", "IDR292", "IDR291"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-22.1, 114.0)));
        // Five-area entries like this one pair the identifier ending in "I" with the "Wind" label,
        // following the same index pairing.
        list.add(fillTown("Newdegate", new String[]{"IDR384", "IDR383", "IDR382", "IDR381", "IDR38I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR383", "Alt",new LatLng(-33.097, 119.009 )));
        list.add(fillTown("Pt Hedland", new String[]{"IDR163", "IDR162", "IDR161"}, new String[]{"128 km", "256 km", "512 km"}, null, "Alt",new LatLng(-20.37, 118.63)));
        list.add(fillTown("South Doodlakine", new String[]{"IDR584", "IDR583", "IDR582", "IDR581", "IDR58I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR583", "Alt", new LatLng(-31.777, 117.953 )));
        list.add(fillTown("Wyndham", new String[]{"IDR073", "IDR072", "IDR071"}, new String[]{"128 km", "256 km", "512 km"}, "IDR493","Alt", new LatLng(-15.45, 128.12)));

        r.towns = list;
        allStates.add(r);

        //
        // SA radars
        //
        list = new ArrayList<Radar>();
        r = new RadarURL();
        r.name = "SA";
        // Both Adelaide entries are kept as separate towns with different identifiers and centres.
        list.add(fillTown("Adelaide (Buckland Park)", new String[]{"IDR644", "IDR643", "IDR642", "IDR641", "IDR64I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR643","Alt", new LatLng(-34.617, 138.469 )));
        list.add(fillTown("Adelaide (Sellicks Hill)", new String[]{"IDR463", "IDR462", "IDR461"}, new String[]{"128 km", "256 km", "512 km"}, null, "Alt",new LatLng(-35.33, 138.5)));
        list.add(fillTown("Ceduna (pt)", new String[]{"IDR333", "IDR332", "IDR331"}, new String[]{"128 km", "256 km", "512 km"}, null, "Alt", new LatLng(-32.13, 133.7)));
        list.add(fillTown("Eucla (pt)", new String[]{"IDR453", "IDR452", "IDR451"}, new String[]{"128 km", "256 km", "512 km"},null, "Alt",  new LatLng(-31.68, 128.89)));
        // Same identifiers and coordinates as Mildura in VIC and NSW, but this one sets "Alt"
        // transparency.
        list.add(fillTown("Mildura (pt)", new String[]{"IDR303", "IDR302", "IDR301"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-34.23, 142.08)));
        list.add(fillTown("Mt Gambier (pt)", new String[]{"IDR143", "IDR142", "IDR141"}, new String[]{"128 km", "256 km", "512 km"}, null,"Alt", new LatLng(-37.75, 140.77)));
        list.add(fillTown("Woomera", new String[]{"IDR273", "IDR272", "IDR271"}, new String[]{"128 km", "256 km", "512 km"}, null, "Alt",new LatLng(-31.16, 136.8)));
        r.towns = list;
        allStates.add(r);

        //
        // NT radars
        //
        list = new ArrayList<Radar>();
        r = new RadarURL();
        r.name = "NT";
        // Here the arrays have four entries, with no "64 km" area. The index pairing still holds:
        // "IDR633" goes with "128 km" and "IDR63I" with "Wind".
        list.add(fillTown("Darwin", new String[]{"IDR633", "IDR632", "IDR631", "IDR63I"}, new String[]{"128 km", "256 km", "512 km", "Wind"}, "IDR633", "Alt", new LatLng(-12.46, 130.93 )));
        list.add(fillTown("Alice Springs (pt)", new String[]{"IDR253", "IDR252", "IDR251"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-23.82, 133.9)));
        list.add(fillTown("Gove (pt)", new String[]{"IDR093", "IDR092", "IDR091"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-12.28, 136.82)));
        list.add(fillTown("Katherine", new String[]{"IDR423", "IDR422", "IDR421"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-14.51, 132.45)));
        list.add(fillTown("Tennant Creek (pt)", new String[]{"IDR653", "IDR652", "IDR651"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt",  new LatLng(-19.64, 134.18)));
        // Same identifiers and coordinates as Wyndham in the WA group, but with no doppler map
        // passed.
        list.add(fillTown("Wyndham WA", new String[]{"IDR073", "IDR072", "IDR071"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-15.45, 128.12)));

        r.towns = list;
        allStates.add(r);


        //
        // QLD radars
        //
        list = new ArrayList<Radar>();
        r = new RadarURL();
        r.name = "QLD";
        // QLD is the last group added, so it is always the final element of the returned list.
        list.add(fillTown("Brisbane (Mt Stapylton)", new String[]{"IDR664", "IDR663", "IDR662", "IDR661", "IDR66I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR663", "Alt", new LatLng(-27.7180, 153.240 )));
        list.add(fillTown("Bowen", new String[]{"IDR243", "IDR242", "IDR241"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-19.88, 148.08)));
        list.add(fillTown("Cairns", new String[]{"IDR193", "IDR192", "IDR191"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-16.82, 145.68)));
        list.add(fillTown("Emerald", new String[]{"IDR724", "IDR723", "IDR722", "IDR721", "IDR72I"}, new String[]{"64 km", "128 km", "256 km", "512 km", "Wind"}, "IDR723", "Alt", new LatLng(-23.5494, 148.2392 )));
        list.add(fillTown("Gladstone", new String[]{"IDR233", "IDR232", "IDR231"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-23.86, 151.26)));
        list.add(fillTown("Gympie (Mt Kanigan)", new String[]{"IDR083", "IDR082", "IDR081"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt",  new LatLng(-25.957, 152.577)));
        list.add(fillTown("Longreach", new String[]{"IDR563", "IDR562", "IDR561"}, new String[]{"128 km", "256 km", "512 km"},null, "Alt",new LatLng(-23.43, 144.29)));
        list.add(fillTown("Mackay", new String[]{"IDR223", "IDR222", "IDR221"}, new String[]{"128 km", "256 km", "512 km"}, null, "Alt", new LatLng(-21.12, 149.22)));
        list.add(fillTown("Brisbane (Marburg)", new String[]{"IDR503", "IDR502", "IDR501"}, new String[]{"128 km", "256 km", "512 km"},null, "Alt", new LatLng(-27.61, 152.54)));
        list.add(fillTown("Gulf of Carpentaria (Mornington Is)", new String[]{"IDR363", "IDR362", "IDR361"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-16.67, 139.17)));
        list.add(fillTown("Townsville (Mt Stuart)", new String[]{"IDR733", "IDR732", "IDR731"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-19.42, 146.44)));
        list.add(fillTown("Warrego", new String[]{"IDR673", "IDR672", "IDR671"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt",new LatLng(-26.44, 147.35)));
        list.add(fillTown("Weipa", new String[]{"IDR183", "IDR182", "IDR181"}, new String[]{"128 km", "256 km", "512 km"},null,"Alt", new LatLng(-12.67, 141.92)));
        list.add(fillTown("Willis Island", new String[]{"IDR413", "IDR412", "IDR411"}, new String[]{"128 km", "256 km", "512 km"},null, "Alt",new LatLng(-16.28, 149.965)));

        r.towns = list;
        allStates.add(r);

        // Always seven groups, each with a non-null, non-empty towns list.
        return allStates;
    }

}
