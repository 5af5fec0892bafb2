/*
 * Parses the input into a DOM document once, then walks it by name. childElement looks from a
 * parent's first child and nextSibling from the node after an element. Both skip text and other
 * non-element nodes until they reach the first element with that name. Every element handed out is
 * built by element(), which a subclass overrides to return its own element type. The text and
 * attribute reads take those elements back.
 */
package com.p4g.WeatherLibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a whole XML document and walks it element by element. Names are matched as written in
 * the document, prefix included (e.g. "gml:featureMembers"). A null element gives null.
 */
public class TBXML {

    private final Document document;

    public TBXML(String xml) throws TBXMLException {
        this(new InputSource(new StringReader(xml)));
    }

    protected TBXML(InputSource source) throws TBXMLException {
        try {
            // The factory is not namespace aware by default, so getNodeName later returns the
            // qualified name with its prefix. Any failure, whether in configuration, parsing or
            // reading, leaves as TBXMLException.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            throw new TBXMLException(e);
        }
    }

    public TBXMLElement rootXMLElement() {
        return element(document.getDocumentElement());
    }

    // first child element of that name
    public TBXMLElement childElement(String name, TBXMLElement parent) {
        return parent == null ? null : next(name, parent.element.getFirstChild());
    }

    // next sibling element of that name
    public TBXMLElement nextSibling(String name, TBXMLElement element) {
        return element == null ? null : next(name, element.element.getNextSibling());
    }

    /**
     * The element's own text (its child elements' text is not included); "" when that is only
     * white space.
     */
    public String textForElement(TBXMLElement element) {
        if (element == null)
            return null;
        StringBuilder text = new StringBuilder();
        for (Node node = element.element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(node.getNodeValue());
        }
        // Only direct text and CDATA children count. For <a> x <b>y</b> z</a> the result is " x  z
        // ", untrimmed; for <a> <b/> </a> it is "". Text that is not blank keeps its surrounding
        // white space.
        return text.toString().trim().isEmpty() ? "" : text.toString();
    }

    // null when the element has no such attribute
    public String valueOfAttributeForElement(String attribute, TBXMLElement element) {
        // The hasAttribute check matters because getAttribute returns an empty string for a
        // missing attribute, which would look the same as an attribute with no value.
        if (element == null || !element.element.hasAttribute(attribute))
            return null;
        return element.element.getAttribute(attribute);
    }

    private TBXMLElement next(String name, Node node) {
        for (; node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
                return element((Element) node);
        }
        return null;
    }

    protected TBXMLElement element(Element element) {
        return new TBXMLElement(element);
    }

    public static class TBXMLElement {
        final Element element;

        protected TBXMLElement(Element element) {
            this.element = element;
        }
    }

    public static class TBXMLException extends Exception {
        TBXMLException(Throwable cause) {
            super(cause);
        }
    }
}
