/*
 * Stores where the grid view's vertices sit, keyed by vertex name, as a small XML file on the
 * device. serialize builds a Scene element with version 1.0 and one Node element per vertex
 * carrying its name and its widget's preferred x and y. It encodes the document as UTF-8 and sends
 * the bytes to the config directory under the default layout name. deserialize reads that same
 * file back, parses it and returns a name-to-point map. Transfer and parse errors are logged
 * rather than thrown, so callers get an empty map when nothing could be read.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.Utilities;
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

/**
 * Saves and loads the node positions of a GridViewScene.
 */
public final class GridSerializer {

    private static final System.Logger LOG = System.getLogger(GridSerializer.class.getName());
    /**
     * The single file name used for both writing and reading, built from the DTG extension.
     */
    public static final String DEFAULT_LAYOUT_NAME = "default." + TeraExtension.DTG.getExtension();
    private static final String SCENE_ELEMENT = "Scene";
    private static final String VERSION_ATTR = "version";
    private static final String NODE_ELEMENT = "Node";
    private static final String NODE_ID_ATTR = "id";
    private static final String NODE_X_ATTR = "x";
    private static final String NODE_Y_ATTR = "y";
    /**
     * The only version ever written; deserialize does not check it.
     */
    private static final String VERSION_VALUE_1 = "1.0";

    /**
     * Private constructor; every member is static.
     */
    private GridSerializer() {
    }

    /**
     * Serialize the node positions of the given scene and save them to the device.
     *
     * @param scene a valid scene
     */
    @SuppressWarnings("unchecked")
    public static void serialize(GridViewScene scene) {
        // Creates a document whose root is the Scene element, with no namespace, doctype public id
        // or system id.
        Document document = XMLUtil.createDocument(SCENE_ELEMENT, null, null, null);
        // The new document has the root as its only child, so getFirstChild returns the Scene
        // element.
        Node sceneElement = document.getFirstChild();
        setAttribute(document, sceneElement, VERSION_ATTR, VERSION_VALUE_1);
        for (Vertex node : scene.getNodes()) {
            Element nodeElement = document.createElement(NODE_ELEMENT);
            setAttribute(document, nodeElement, NODE_ID_ATTR, node.getName());
            // The saved position is the widget's preferred location, not a value held by the
            // vertex itself.
            Widget widget = scene.findWidget(node);
            Point location = widget.getPreferredLocation();
            setAttribute(document, nodeElement, NODE_X_ATTR, Integer.toString(location.x));
            setAttribute(document, nodeElement, NODE_Y_ATTR, Integer.toString(location.y));
            sceneElement.appendChild(nodeElement);
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLUtil.write(document, baos, "UTF-8");//NOI18N
            // The TabPanel comes from the window manager's lookup, not from the scene; looking it
            // up by the raw class literal is what the unchecked suppression covers.
            final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // Without a TabPanel in that lookup the XML is still built, but nothing is written and
            // nothing is logged.
            if (tabPanel != null) {
                // Sends the bytes to the host from Utilities.getHostName, into "config/", passing
                // the panel model's charset.
                FileTransfer.write(baos.toByteArray(), Utilities.getHostName(), "config/", DEFAULT_LAYOUT_NAME, tabPanel.getModel().getCharset());
            }
        } catch (IOException | ConfigException | BusyException ex) {
            // On failure the layout is not saved; the error is logged with an empty message.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Read a persisted GridView and deserialize to a Map with name and coordinates.
     * @param scene the scene whose model provides the persisted layout.
     * @return a map with name and position.
     */
    public static Map<String, Point> deserialize(GridViewScene scene) {
        final Map<String, Point> map = new HashMap<>();
        // Here the model comes from the scene's own lookup, whereas serialize goes through the
        // TabPanel.
        final TeraSwitchDataModel model = scene.getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        try {
            // With a model whose config version is below V0504 the file is read without an
            // existence check; from V0504 on, it is read only when fileExists (called with 0)
            // reports it. A null model leaves the map empty.
            if (model != null && (model.getConfigMetaData().getVersion() < Version.V0504 || model.fileExists(0, "config/", DEFAULT_LAYOUT_NAME))) {
                byte[] bytes = FileTransfer.read(Utilities.getHostName(), "config/", DEFAULT_LAYOUT_NAME);
                // Null when parsing failed, in which case the map stays empty.
                Node sceneElement = getRootNode(bytes);
                if (sceneElement != null) {
                    for (Node element : getChildNode(sceneElement)) {
                        // Filtering by element name skips whitespace text nodes and any other
                        // children of Scene.
                        if (NODE_ELEMENT.equals(element.getNodeName())) {
                            String name = getAttributeValue(element, NODE_ID_ATTR);
                            int x = Integer.parseInt(getAttributeValue(element, NODE_X_ATTR));
                            int y = Integer.parseInt(getAttributeValue(element, NODE_Y_ATTR));
                            // If two Node elements share an id, the later one overwrites the
                            // earlier in the map.
                            map.put(name, new Point(x, y));
                        }
                    }
                }
            }
        } catch (IOException | ConfigException | BusyException ex) {
            // Each call that can throw these exceptions runs before the loop, so a failure here
            // returns an empty map.
            LOG.log(System.Logger.Level.WARNING, "Cannot read default.dtg", ex);
        }
        return map;
    }

    /**
     * Goes through the node's attribute map; setNamedItem replaces an existing attribute of the
     * same name.
     */
    private static void setAttribute(Document xml, Node node, String name, String value) {
        NamedNodeMap map = node.getAttributes();
        Attr attribute = xml.createAttribute(name);
        attribute.setValue(value);
        map.setNamedItem(attribute);
    }

    private static Node getRootNode(byte[] bytes) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(bytes);
            // Parses without validation and without namespace awareness; errors and fatal errors
            // are rethrown as SAXException so they reach the catch below and the method returns
            // null, while warnings are only logged.
            final Document doc = XMLUtil.parse(new InputSource(is), false, false, new ErrorHandler() {
                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw new SAXException(e);
                }

                @Override
                public void fatalError(SAXParseException e) throws SAXException {
                    throw new SAXException(e);
                }

                @Override
                public void warning(SAXParseException e) {
                    LOG.log(System.Logger.Level.WARNING, "", e);
                }
            }, (publicId, systemId) -> new InputSource(new StringReader(""))); // external entities are never resolved
            return doc.getFirstChild();
        } catch (IOException | SAXException e) {
            LOG.log(System.Logger.Level.ERROR, "", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Exceptions.printStackTrace(e);
            }
        }

        return null;
    }

    /**
     * Returns null for a null node, a node with no attribute map, a missing attribute, or a
     * DOMException, which is logged.
     */
    private static String getAttributeValue(Node node, String attr) {
        try {
            if (node == null) {
                return null;
            }

            NamedNodeMap map = node.getAttributes();
            if (map == null) {
                return null;
            }

            final Node n = map.getNamedItem(attr);
            if (n == null) {
                return null;
            }

            return n.getNodeValue();
        } catch (DOMException e) {
            LOG.log(System.Logger.Level.ERROR, "", e);
        }

        return null;
    }

    /**
     * Copies the NodeList into an array, keeping every kind of child node, text included; a null
     * list gives an empty array.
     */
    private static Node[] getChildNode(Node node) {
        final NodeList childNodes = node.getChildNodes();
        final Node[] nodes = new Node[childNodes != null ? childNodes.getLength() : 0];

        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = childNodes.item(i);
        }

        return nodes;
    }
}
