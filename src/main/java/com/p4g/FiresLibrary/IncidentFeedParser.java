/*
 * Contract for a feed reader whose parse returns its incidents as Fire objects.
 */
package com.p4g.FiresLibrary;

import java.util.ArrayList;

public interface IncidentFeedParser 
{
	ArrayList<Fire> parse();
}
