// Stand-in for Android's native Expat parser behind android.util.Xml.parse: Robolectric's host has
// no libexpat (org.apache.harmony.xml.ExpatParser's natives), so the app's android.sax readers
// (SatelliteParserSax, IncidentsParser) ended in UnsatisfiedLinkError. The JDK's namespace-aware
// SAX parser feeds the same ContentHandler. Registered in src/test/resources/robolectric.properties.
package standin;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses through a JDK XMLReader, wraps a parser setup failure in a SAXException, and builds the
 * charset name from the constant's name, such as UTF_8 to UTF-8.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
