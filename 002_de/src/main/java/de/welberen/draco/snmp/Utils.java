/*
 * Parses an XML string of user entries into UserSettingsData objects. xmlToUserSettingsList
 * configures a DOM parser that rejects DOCTYPE declarations and collects every user element. It
 * calls firstValue once per field to read username, authProt, authPass, privProt and privPass, and
 * it logs parse errors instead of throwing them.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.snmp.data.UserSettingsData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class Utils {
    private static final System.Logger LOG = System.getLogger(Utils.class.getName());
    
    private Utils() {
       //only static methods
    }
    
    /**
     * Converts XML Snmp users to a list
     *
     * @param xml the XML
     * @return the list of users
     */
    public static ArrayList<UserSettingsData> xmlToUserSettingsList(String xml) {
        final ArrayList<UserSettingsData> list = new ArrayList<>();
        // Null input returns null, while input with no user elements or input that fails to parse
        // returns an empty list, so callers must handle both results.
        if (xml == null) {
            return null;
        }
        try {
            Document doc;
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            //no DOCTYPE and no external entities
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A DOCTYPE in the input makes parse throw SAXException, which the catch below logs,
            // leaving the list empty.
            doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            final DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            final LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            // The search covers all descendants in document order, so user elements at any depth
            // each become one entry.
            NodeList userList = doc.getElementsByTagName("user");
            if (userList.getLength() == 0) {
                return list;
            }
            for (int i = 0; i < userList.getLength(); i++) {
                // The cast holds because a tag-name lookup returns only Element nodes.
                final Element userElement = (Element)userList.item(i);
                // Each field takes the value of the first child node of the first matching element
                // in this user, or an empty string if there is none. The argument order must match
                // the UserSettingsData constructor.
                final UserSettingsData usd = new UserSettingsData(
                firstValue(userElement, "username"),
                firstValue(userElement, "authProt"),
                firstValue(userElement, "authPass"),
                firstValue(userElement, "privProt"),
                firstValue(userElement, "privPass"));
                list.add(usd);
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR,"",ex);
        }

        return list;
    }

    private static String firstValue(Element parent, String tag) {
        // This also matches deeper descendants, so a nested tag inside the user still counts;
        // item(0) is null when there is no match.
        final Node node = parent.getElementsByTagName(tag).item(0);
        if (node == null || !node.hasChildNodes()) {
            return "";
        }
        // A text child gives its text, but DOM returns null for an element child, so a field can
        // come back null as well as empty.
        return node.getFirstChild().getNodeValue();
    }
}
