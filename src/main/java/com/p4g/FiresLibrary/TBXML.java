/*
 * Narrows WeatherLibrary's reader to this package's element type. The base class builds every
 * element through element(), which this class overrides, so the casts in the three walking methods
 * always hold. The URL constructor parses the stream opened on the URL as one whole document.
 */
package com.p4g.FiresLibrary;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.net.URL;

/**
 * WeatherLibrary's XML reader with its elements under this class's name, and reading from a URL.
 */
public class TBXML extends com.p4g.WeatherLibrary.TBXML {

    public TBXML(String xml) throws TBXMLException {
        super(xml);
    }

    public TBXML(URL url) throws IOException, TBXMLException {
        super(new InputSource(url.openStream()));
    }

    @Override
    public TBXMLElement rootXMLElement() {
        return (TBXMLElement) super.rootXMLElement();
    }

    @Override
    public TBXMLElement childElement(String name, com.p4g.WeatherLibrary.TBXML.TBXMLElement parent) {
        return (TBXMLElement) super.childElement(name, parent);
    }

    @Override
    public TBXMLElement nextSibling(String name, com.p4g.WeatherLibrary.TBXML.TBXMLElement element) {
        return (TBXMLElement) super.nextSibling(name, element);
    }

    @Override
    protected TBXMLElement element(Element element) {
        return new TBXMLElement(element);
    }

    /**
     * The constructor is package-private, so only element() here makes these.
     */
    public static class TBXMLElement extends com.p4g.WeatherLibrary.TBXML.TBXMLElement {
        TBXMLElement(Element element) {
            super(element);
        }
    }
}
