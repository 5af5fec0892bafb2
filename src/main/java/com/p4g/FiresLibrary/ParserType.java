/*
 * Enumerates four XML parsing approaches: SAX, DOM, Android SAX, pull.
 */
package com.p4g.FiresLibrary;

public enum ParserType {
    SAX, DOM, ANDROID_SAX, XML_PULL
}
