/*
 * Enumerates four XML parser kinds: SAX, DOM, Android SAX and XML pull.
 */
package com.p4g.VICFires;

public enum ParserType {
    SAX,

    DOM,

    ANDROID_SAX,

    XML_PULL
}
