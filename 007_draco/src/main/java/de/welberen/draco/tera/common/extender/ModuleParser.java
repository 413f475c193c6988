/*
 * Loads the module catalogue from a "modules.xml" resource beside this class and returns it as a
 * map keyed by each module's id. Every "module" element becomes a ModuleData filled from the text
 * of its id, partNo, image and dataTransfer children, with getValue doing the per-tag lookup. A
 * missing resource gives an empty map, while parse or I/O failures are logged and whatever was
 * collected so far is returned.
 */
package de.welberen.draco.tera.common.extender;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ModuleParser {
    
    private static final Logger LOG = Logger.getLogger(ModuleParser.class.getName());
    
    private ModuleParser() {
        // hide constructor
    }
    
    /**
     * Builds a new map on each call, so callers that need the catalogue repeatedly should keep the
     * result.
     */
    public static Map<String, ModuleData> parseXml() {
        final Map<String, ModuleData> modules = new HashMap<>();
        InputStream istream = null;
        
        try {
            // The name is relative, so the resource is resolved in this class's own package.
            istream = ModuleParser.class.getResourceAsStream("modules.xml");
            if (istream == null) {
                return Collections.EMPTY_MAP;
            }
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Reading stops here on malformed XML, and the SAXException branch returns an empty
            // map.
            final Document doc = dBuilder.parse(istream);

            //optional, but recommended
            doc.getDocumentElement().normalize();

            final NodeList nodes = doc.getElementsByTagName("module");

            for (int i = 0; i < nodes.getLength(); i++) {
                final Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    final Element element = (Element) node;
                    ModuleData md = new ModuleData();
                    md.setId(getValue("id", element));
                    md.setPartNo(getValue("partNo", element));
                    md.setImageName(getValue("image", element));
                    md.setDataTransfer(getValue("dataTransfer", element));
                    // A later module with the same id replaces the earlier one, and a module
                    // without an id tag is stored under the null key.
                    modules.put(md.getId(), md);
                }
            }

        } catch (final ParserConfigurationException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (final SAXException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (final IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            try {
                if(istream != null) {
                    istream.close();
                }
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }

        return  modules;
    }
    
    /**
     * Takes the first element named tag anywhere below element and returns its first child's
     * value. For example, a partNo element holding ABC gives "ABC". An absent tag or an empty
     * element gives null.
     */
    private static String getValue(final String tag, final Element element) {
        
        
        final Node parentNode = element.getElementsByTagName(tag).item(0);
        if (parentNode != null) {
            final NodeList nodes = parentNode.getChildNodes();
            final Node node = nodes.item(0);
            if (node == null) {
                return null;
            }
            // If the first child is an element rather than text, the DOM node value is null.
            return node.getNodeValue();
        }
        return null;
    }

}
