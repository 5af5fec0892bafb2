/*
 * Contract for a parser that returns the satellite fire records it reads.
 */
package com.p4g.FiresLibrary;

import java.util.ArrayList;

public interface SatelliteFeedParser {

    public ArrayList<SatFire> parse();

}
