/*
 * Base for RSS feed parsers: it holds the tag names they match, including the GeoRSS point and
 * polygon elements, and a feed URL fixed at construction, from which subclasses open a fresh input
 * stream to parse.
 */
package com.p4g.FiresLibrary;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Abstract class handling interface to RSS feeds
 */
public abstract class BaseFeedParser {

    // names of the XML tags
    public static final String CHANNEL = "channel";
    public static final String PUB_DATE = "pubDate";
    public static final String DESCRIPTION = "description";
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String ITEM = "item";
    public static final String RSS = "rss";
    public static final String POINT = "point";
    public static final String POLYGON = "polygon";
    public static final String LOCATION = "georss:point";
    public static final String GEORSS_NAMESPACE = "http://www.georss.org/georss";

    static final String TAG = "BaseFeedParser";
    private URL feedUrl;

    protected BaseFeedParser(String feedUrl){
        try {
            // A malformed address is rethrown unchecked so construction fails; any other exception
            // is only logged, which leaves feedUrl null.
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        catch (Exception e){
            Log.d(TAG,"error in feed");
        }
    }

    protected InputStream getInputStream() {
        try {
            // Opens a new connection on every call, and the caller owns the returned stream and
            // must close it; I/O failures come out as an unchecked RuntimeException.
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
