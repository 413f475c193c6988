/*
 * Parses the XML string that holds the syslog mail settings into a MailData with its sender values
 * and one SyslogMailReceiverData for each receiver element. Every lookup goes by tag name across
 * the whole document, so nesting under the root is not checked. Each value is the first child text
 * node of the first matching element. Parser faults are logged and return whatever was filled in
 * so far, but a missing required element throws out of the method.
 */
package de.welberen.draco.syslog.panel.options;

import de.welberen.draco.common.mail.data.MailConstants;
import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.syslog.panel.options.mail.SyslogMailReceiverData;

import java.io.IOException;
import java.io.StringReader;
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

public final class Utils {


    private static final Logger LOG = Logger.getLogger(Utils.class.getName());
    
    private Utils() {
    }

    /**
     * Returns null for null input. The required elements are mailFrom, authentication, password,
     * host and port, plus encryption. Signature and receivers are optional. If a required element
     * is missing, item(0) is null and the NullPointerException leaves the method, because only
     * parser, configuration and IO exceptions are caught.
     */
    public static MailData xmlToMailData(final String xml) {
        if (xml == null) return null;
        Document doc;
        MailData md = new MailData();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so no external entities get resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
            LSSerializer lsSerializer = domImplementation.createLSSerializer();
            lsSerializer.writeToString(doc);
            // An element written with empty text, such as <mailFrom></mailFrom>, parses with no
            // child nodes. The length check turns it back into an empty string instead of reading
            // a node that does not exist.
            NodeList mailFromNodes = doc.getElementsByTagName("mailFrom").item(0).getChildNodes();
            if (mailFromNodes.getLength() > 0) md.setMailFrom(mailFromNodes.item(0).getNodeValue());
            else md.setMailFrom("");
            // Only the exact text 1 gives true; 0, true or any other text gives false. Unlike the
            // string fields, this one needs a text node and throws if the element is empty.
            md.setAuthentication(doc.getElementsByTagName("authentication").item(0).getChildNodes().item(0).getNodeValue().equals("1"));
            NodeList passwordNodes = doc.getElementsByTagName("password").item(0).getChildNodes();
            if (passwordNodes.getLength() > 0) md.setPassword(passwordNodes.item(0).getNodeValue());
            else md.setPassword("");
            NodeList hostNodes = doc.getElementsByTagName("host").item(0).getChildNodes();
            if (hostNodes.getLength() > 0) md.setHost(hostNodes.item(0).getNodeValue());
            else md.setHost("");
            // The text must parse as an int, for example 587; otherwise NumberFormatException
            // propagates.
            md.setPort(Integer.parseInt(doc.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue()));
            String encryption = doc.getElementsByTagName("encryption").item(0).getChildNodes().item(0).getNodeValue();
            // The text must match an Encryption constant name exactly, or valueOf throws
            // IllegalArgumentException.
            md.setEncryption(MailConstants.Encryption.valueOf(encryption));
            NodeList signatureList = doc.getElementsByTagName("signature");
            // With no signature element, setSignature is never called and MailData keeps its own
            // default.
            if (signatureList.getLength() > 0) {
                NodeList signatureNodes = signatureList.item(0).getChildNodes();
                if (signatureNodes.getLength() > 0) {
                    md.setSignature(signatureNodes.item(0).getNodeValue());
                } else md.setSignature("");
            }


            NodeList receiverList = doc.getElementsByTagName("receiver");
            if (receiverList.getLength() == 0) return md;

            // Receivers are added in document order. Inside each one, mail and all six level flags
            // must be present, and each flag is true only for the text 1.
            for (int i = 0; i < receiverList.getLength(); i++) {
                Element receiverElement = (Element) receiverList.item(i);
                SyslogMailReceiverData mailReceiverData = new SyslogMailReceiverData(receiverElement.getElementsByTagName("mail").item(0).getChildNodes().item(0).getNodeValue(),
                        receiverElement.getElementsByTagName("notice").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("warning").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("error").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("critical").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("alert").item(0).getChildNodes().item(0).getNodeValue().equals("1"),
                        receiverElement.getElementsByTagName("emergency").item(0).getChildNodes().item(0).getNodeValue().equals("1"));
                md.addReceiver(mailReceiverData);
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // Malformed or empty XML ends up here. An empty string, for example, fails as a
            // SAXException, and the MailData created above is returned partly or wholly unset
            // rather than null.
            LOG.log(Level.SEVERE, null, ex);
        }
        return md;
    }

}
