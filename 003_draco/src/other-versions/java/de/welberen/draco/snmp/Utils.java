/*
 * Turns XML strings from the settings into objects: one method builds the mail settings with their
 * receivers, the other builds the list of SNMP user settings. Both parse with a DOM parser and
 * read each value as the first text child of the first element with a given tag. Optional elements
 * are checked for length first, but required ones are read directly, so a missing or empty
 * required element throws an unchecked exception that is not caught here. Only parser setup, SAX
 * and IO errors are logged and swallowed, and the object built so far is returned.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.snmp.data.SnmpMailReceiverData;
import de.welberen.draco.snmp.data.UserSettingsData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper functions
 * -xmlToMailData
 * -xmlToUserSettingsList
 */
public final class Utils {

    private final static Logger LOG = Logger.getLogger(Utils.class.getName());

    /**
     * Only static helpers; no instances.
     */
    private Utils() {
    }

    
    /**
     * Reads the mail settings from the given xml string.
     * @param xml the xml string with the mail settings
     * @return mailData, or null if xml is null
     */
    public static MailData xmlToMailData(String xml) {
        // A null result is what SnmpCommandResponder treats as no mail configuration, so no
        // MailEventHandler is made.
        if (xml == null) {
            return null;
        }

        // Created before parsing so that after a caught parse error an empty, unfilled object is
        // still returned instead of null.
        final MailData mailData = new MailData<SnmpMailReceiverData>();

        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no DOCTYPE, so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            final DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            final LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);


            // The mailFrom element must exist, but it may be empty: an empty element has no child
            // nodes and gives "".
            final NodeList mailFromNodes = doc.getElementsByTagName("mailFrom").item(0).getChildNodes();
            if (mailFromNodes.getLength() > 0) {
                mailData.setMailFrom(mailFromNodes.item(0).getNodeValue());
            } else {
                mailData.setMailFrom("");
            }

            // True only when the text is exactly "1"; for example "true" or "yes" gives false.
            mailData.setAuthentication(doc.getElementsByTagName("authentication").item(0).getChildNodes().item(0).getNodeValue().equals("1"));

            final NodeList passwordNodes = doc.getElementsByTagName("password").item(0).getChildNodes();
            if (passwordNodes.getLength() > 0) {
                mailData.setPassword(passwordNodes.item(0).getNodeValue());
            } else {
                mailData.setPassword("");
            }
            final NodeList hostNodes = doc.getElementsByTagName("host").item(0).getChildNodes();
            if (hostNodes.getLength() > 0) {
                mailData.setHost(hostNodes.item(0).getNodeValue());
            } else {
                mailData.setHost("");
            }

            // Required; text that is not a plain integer makes parseInt throw
            // NumberFormatException, which passes to the caller.
            mailData.setPort(Integer.parseInt(doc.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue()));

            final String encryption = doc.getElementsByTagName("encryption").item(0).getChildNodes().item(0).getNodeValue();
            // The text must match an Encryption constant name exactly, case included, or valueOf
            // throws IllegalArgumentException.
            mailData.setEncryption(MailConstants.Encryption.valueOf(encryption));

            // signature can be not set
            final NodeList signatureList = doc.getElementsByTagName("signature");
            // With no signature element the setter is never called, so MailData keeps its own
            // default; an empty element sets "".
            if (signatureList.getLength() > 0){
                final NodeList nlSignature = signatureList.item(0).getChildNodes();
                if (nlSignature.getLength() > 0) {
                    mailData.setSignature(nlSignature.item(0).getNodeValue() );
                } else {
                    mailData.setSignature("");
                }
            }

            // list can be empty
            final NodeList receiverList = doc.getElementsByTagName("receiver");
            // No receiver elements still yields the full server settings, just with no receivers.
            if (receiverList.getLength() == 0) {
                return mailData;
            }

            // Receivers are found anywhere in the document and added in document order; each needs
            // non-empty mail, error, warning and info children, with a flag set only by the text
            // "1".
            for (int i = 0; i < receiverList.getLength(); i++) {
                final Element receiverElement = (Element) receiverList.item(i);
                final SnmpMailReceiverData receiverData = new SnmpMailReceiverData(
                        receiverElement.getElementsByTagName("mail").item(0).getChildNodes().item(0).getNodeValue(),
                        receiverElement.getElementsByTagName("error").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("warning").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("info").item(0).getChildNodes().item(0).getNodeValue().equals("1"));
                mailData.addReceiver(receiverData);
            }
        } catch (ParserConfigurationException ex) {
            // Logged only; the partly filled mailData is still returned below.
            LOG.log(Level.SEVERE, null, ex);
        } catch (SAXException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        return mailData;
    }
    
    /**
     * Reads the SNMP user settings from the given xml string.
     * @param xml the xml string with the user settings
     * @return list with the user settings, or null if xml is null
     */
    public static ArrayList<UserSettingsData> xmlToUserSettingsList(String xml) {
        
        // The list exists before the null check, yet null input returns null, while XML without
        // user elements returns this empty list.
        final ArrayList<UserSettingsData> list = new ArrayList<>();
        if (xml == null) {
            return null;
        }

        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no DOCTYPE, so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));

            final DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            final LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);

            final NodeList userList = doc.getElementsByTagName("user");

            if (userList.getLength() == 0) {
                return list;
            }

            for (int i = 0; i < userList.getLength(); i++) {
                final Element userElement = (Element) userList.item(i);

                // All five child elements are required and must contain text; the values are
                // passed in this order.
                final UserSettingsData userSettings = new UserSettingsData(
                        userElement.getElementsByTagName("username").item(0).getChildNodes().item(0).getNodeValue(),
                        userElement.getElementsByTagName("authProt").item(0).getChildNodes().item(0).getNodeValue(),
                        userElement.getElementsByTagName("authPass").item(0).getChildNodes().item(0).getNodeValue(),
                        userElement.getElementsByTagName("privProt").item(0).getChildNodes().item(0).getNodeValue(),
                        userElement.getElementsByTagName("privPass").item(0).getChildNodes().item(0).getNodeValue());
                list.add(userSettings);
            }

        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // Only parsing can throw these, and it happens before any user is added, so a parse
            // error gives an empty list.
            LOG.log(Level.SEVERE, null, ex);
        }

        return list;
    }

}
