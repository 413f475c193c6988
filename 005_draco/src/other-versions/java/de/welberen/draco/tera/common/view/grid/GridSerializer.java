/*
 * Saves and restores the positions of the grid view's vertex widgets as a small XML document kept
 * on the switch controller under config/ with the default layout name. serialize writes one Node
 * element per vertex, holding its name and its widget's preferred location, under a versioned
 * Scene root and uploads the UTF-8 bytes. deserialize downloads and parses that file and returns a
 * map from vertex name to point. Transfer and parser errors are logged instead of thrown, which
 * leaves no upload, or an empty or partial map.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.visual.widget.Widget;
import org.openide.util.Exceptions;
import org.openide.xml.XMLUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class GridSerializer {

    private static final System.Logger LOG = System.getLogger(GridSerializer.class.getName());

    /**
     * File name shared by upload and download, built from the DTG extension.
     */
    public final static String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTG.getExtension();

    private final static String SCENE_ELEMENT = "Scene";
    private final static String VERSION_ATTR = "version";

    private final static String NODE_ELEMENT = "Node";
    private final static String NODE_ID_ATTR = "id";
    private final static String NODE_X_ATTR = "x";
    private final static String NODE_Y_ATTR = "y";

    /**
     * The only version value written; deserialize does not read the version attribute back.
     */
    private static final String VERSION_VALUE_1 = "1.0";

    private GridSerializer() {
    }

    public static void serialize(GridViewScene scene) {
        final Document d = XMLUtil.createDocument(SCENE_ELEMENT, null, null, null);

        // The first child of the created document is the Scene root element.
        final Node sceneNode = d.getFirstChild();
        setAttribute(d, sceneNode, VERSION_ATTR, VERSION_VALUE_1);
        for (Vertex node : scene.getNodes()) {
            final Element element = d.createElement(NODE_ELEMENT);
            setAttribute(d, element, NODE_ID_ATTR, node.getName());
            // Each vertex from getNodes is expected to have a widget here, because its location is
            // read without a null check.
            final Widget widget = scene.findWidget(node);
            final Point location = widget.getPreferredLocation();
            setAttribute(d, element, NODE_X_ATTR, Integer.toString(location.x));
            setAttribute(d, element, NODE_Y_ATTR, Integer.toString(location.y));
            sceneNode.appendChild(element);
        }
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLUtil.write(d, baos, "UTF-8");
            // The upload goes to the controller of the model held by the TabPanel in the window
            // manager's lookup; with no such panel the document is built but not written.
            TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            if (tabPanel != null) {
                FileTransfer.write(tabPanel.getModel().getController(), baos.toByteArray(), "config/", DEFAULT_LAYOUT_NAME);
            }
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

    }

    public static Map<String, Point> deserialize(GridViewScene scene) {
        final Map<String, Point> map = new HashMap<>();

        final TeraSwitchDataModel model = scene.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        try {
              // Reads when the config version does not satisfy greaterOrEquals for V0504 and
              // V0100, or when the controller reports the file present; with a null model nothing
              // is read and the map stays empty.
              if (model != null && (!Version.greaterOrEquals(model.getConfigMetaData()
              .getVersion(), Version.ClassicConfig.V0504, Version.NextGenConfig.V0100) || model.fileExists(0, "config/", DEFAULT_LAYOUT_NAME))) {
                  byte[] bytes  = FileTransfer.read(model.getController(), "config/", DEFAULT_LAYOUT_NAME);
                  // Null if parsing failed; getChildNode then returns an empty array and the loop
                  // does nothing.
                  final Node sceneNode = getRootNode(bytes);
                  for(Node element : getChildNode(sceneNode)) {
                      // Whitespace text and any other children that are not Node elements are
                      // skipped.
                      if(NODE_ELEMENT.equals(element.getNodeName())) {
                          final String name = getAttributeValue(element, NODE_ID_ATTR);
                          // A missing x or y attribute yields null, and parseInt then throws
                          // NumberFormatException, which the catch below does not cover.
                          final int x = Integer.parseInt(getAttributeValue(element, NODE_X_ATTR));
                          final int y = Integer.parseInt(getAttributeValue(element, NODE_Y_ATTR));
                          // When an id repeats, the last position read wins.
                          map.put(name, new Point(x,y));
                      }
                  }
              }
        } catch (IOException | ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "Cannot read default.dtg", ex);
        }

        return map;
    }

    /**
     * Adds the named attribute to the element's attribute map, or replaces it if it is already
     * there.
     */
    private static void setAttribute(Document xml, Node element, String name, String value) {
        final NamedNodeMap map = element.getAttributes();
        final Attr attribute = xml.createAttribute(name);
        attribute.setValue(value);
        map.setNamedItem(attribute);
    }

    /**
     * Parses the bytes without validation or namespace awareness and returns the document's first
     * child, or null when reading or parsing fails.
     */
    private static Node getRootNode(byte[] bytes) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(bytes);

            Document doc = XMLUtil.parse(
                    new InputSource(is),
                    false,
                    false,
                    new ErrorHandler() {
                 // Errors and fatal errors abort the parse as SAXException, which the catch below
                 // turns into a null result; warnings are only logged.
                 @Override
                 public void error(SAXParseException exception) throws SAXException {
                     throw new SAXException(exception);
                 }
                 @Override
                 public void fatalError(SAXParseException exception) throws SAXException {
                     throw new SAXException(exception);
                 }
                 @Override
                 public void warning(SAXParseException exception) {
                     LOG.log(System.Logger.Level.WARNING, "", exception);
                 }
             },
                    // external entities are never resolved
                    (publicId, systemId) -> new InputSource(new StringReader("")));

            // If a comment or processing instruction came before the root element, it would be the
            // first child instead of the root.
            return doc.getFirstChild();
        } catch (IOException | SAXException e) {
            LOG.log(System.Logger.Level.ERROR, "", e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Exceptions.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the attribute's text, or null when the node, its attribute map or the attribute is
     * absent, or when DOM access fails.
     */
    private static String getAttributeValue(Node element, String attr) {
        try {
            if (element == null) {
                return null;
            }

            final NamedNodeMap map = element.getAttributes();
            if (map == null) {
                return null;
            }

            Node n = map.getNamedItem(attr);
            if (n == null) {
                return null;
            }
            return n.getNodeValue();
        } catch (DOMException e) {
            LOG.log(System.Logger.Level.ERROR, "", e);
            return null;
        }
    }

    /**
     * Copies the child list into an array; a null parent gives an empty array, so callers can loop
     * without a null check.
     */
    private static Node[] getChildNode(Node parent) {
        final NodeList childNodes = parent != null ? parent.getChildNodes() : null;
        final Node[] nodes = new Node[childNodes != null ? childNodes.getLength() : 0];

        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = childNodes.item(i);
        }
        return nodes;
    }

}
