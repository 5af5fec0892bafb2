/*
 * Lists four XML parser kinds: SAX, DOM, ANDROID_SAX and XML_PULL.
 */
package com.p4g.WeatherLibrary;

public enum ParserType {
    SAX,
    DOM,
    ANDROID_SAX,
    XML_PULL
}
