package com.p4g.VICFires;

import java.util.ArrayList;

/**
 * AlertFeedParser class provides an interface for parsing alerts.
 */
public interface AlertFeedParser {
    /**
     * Builds the list of alerts from the fetched alert data.
     */
    ArrayList<Alert> parse(GetAlertData alertData);


}
