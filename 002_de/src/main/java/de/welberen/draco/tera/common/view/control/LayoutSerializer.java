/*
 * Converts a LayoutsData model to an indented XML document and back, and stores it in a file.
 * Writing builds a DOM tree with one Layout element per layout, fills it through one helper per
 * kind of item (screens, cpus, chassis, extenders, groups, images), and transforms the tree to
 * bytes. The file overload writes those bytes to a temporary file and then moves it over the
 * target. Reading parses a file or stream, walks each Layout element with a matching parse helper,
 * and commits each item and then each layout once all its fields are set. Both directions share
 * the tag names and the text-attribute names, so a tag renamed on one side must be renamed on the
 * other. Checked failures are logged rather than thrown; unchecked ones, such as a malformed
 * number in a Rect, reach the caller.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.ChassisUIData;
import de.welberen.draco.tera.common.view.control.data.CpuUIData;
import de.welberen.draco.tera.common.view.control.data.ExtenderUIData;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
import de.welberen.draco.tera.common.view.control.data.LayoutData;
import de.welberen.draco.tera.common.view.control.data.LayoutsData;
import de.welberen.draco.tera.common.view.control.data.ScreenData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
final public class LayoutSerializer {

    private static final System.Logger LOG = System.getLogger(LayoutSerializer.class.getName());
    /**
     * Maps the text attributes that groups persist to the XML attribute names on the
     * TextAttributes element. Attributes with no entry here are dropped when writing. parseGroup
     * uses the same five names as literals, so a key changed here must also be changed there.
     */
    private static final Map<TextAttribute, String> TEXT_ATTRIBUTE_TO_XML_KEY = new HashMap<>();

    static {
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.FAMILY, "family");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.SIZE, "size");
        // WEIGHT is stored under the name bold, but the full float weight is written, not a flag;
        // for example TextAttribute.WEIGHT_BOLD becomes "2.0", and parseGroup reads it back with
        // Float.valueOf.
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.WEIGHT, "bold");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.POSTURE, "italic");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.UNDERLINE, "underline");
    }

    private LayoutSerializer() {
    }

    /**
     * Writes the serialized layouts to filename. An empty result from serialize means nothing was
     * produced, so the existing file is left as it is. Otherwise the bytes go to filename plus
     * .tmp first, and that file is then moved over the target with REPLACE_EXISTING. The target
     * therefore changes only after the temporary file has been fully written and closed.
     * IOExceptions from writing or moving are logged, not thrown.
     */
    public static void serialize(final LayoutsData layoutsData, final String filename) {
        final byte[] bytes = serialize(layoutsData);
        if (bytes.length == 0) {
            LOG.log(System.Logger.Level.ERROR, "Layouts could not be serialized, " + filename + " left unchanged");
            return;
        }
        final File temp = new File(filename + ".tmp");
        try {
            // The try-with-resources block closes the stream before the move, so the moved file
            // holds every byte.
            try (final FileOutputStream fos = new FileOutputStream(temp)) {
                fos.write(bytes);
            }
            Files.move(temp.toPath(), new File(filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Builds the whole DOM in memory and transforms it into the returned byte array. The array is
     * empty if the builder or the transformer cannot be created. After a TransformerException it
     * holds whatever was written before the failure. layoutsData.commit() runs only after a
     * successful transform, so a failed save leaves the model uncommitted.
     */
    public static byte[] serialize(final LayoutsData layoutsData) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final Document doc = dBuilder.newDocument();
            final Element layouts = doc.createElement("Layouts");
            // The attribute name is the lowercase string version, which is the same name that
            // deserialize reads back.
            layouts.setAttribute("Version".toLowerCase(), layoutsData.getVersion());
            doc.appendChild(layouts);
            for (LayoutData layoutData : layoutsData.getLayouts()) {
                final Element layout = doc.createElement("Layout");
                layouts.appendChild(layout);
                Element elem;

                elem = doc.createElement("Name");
                elem.appendChild(doc.createTextNode(layoutData.getName()));
                layout.appendChild(elem);

                // Screens, Cpus, Chassis, Groups and Images are appended under the Name element,
                // while Extenders (the serializeExtender call below) goes directly under Layout.
                // The parse helpers find all of them with getElementsByTagName, which searches
                // every descendant, so both placements load.
                serializeScreens(doc, elem, layoutData);
                serializeCpus(doc, elem, layoutData);
                serializeChassis(doc, elem, layoutData);
                serializeExtender(doc, layout, layoutData);
                serializeGroups(doc, elem, layoutData);
                serializeImages(doc, elem, layoutData);
            }

            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            final Transformer transformer = transformerFactory.newTransformer();
            // This output property is understood by Apache-derived transformers, including the
            // JDK's built-in one, and sets the indent width to 4 spaces. It only has an effect
            // together with INDENT set to yes.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            final DOMSource source = new DOMSource(doc);
            final StreamResult result = new StreamResult(baos);
            transformer.transform(source, result);

            layoutsData.commit();

        } catch (ParserConfigurationException | TransformerConfigurationException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } catch (TransformerException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return baos.toByteArray();
    }

    /**
     * Appends one Screen per ScreenData. The Rect fields are written as attributes and the other
     * fields as text children. Ratio, title position and orientation are written with toString and
     * read back with valueOf in parseScreen, so they round-trip only while toString yields the
     * constant name.
     */
    private static void serializeScreens(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element screens = doc.createElement("Screens");
        layout.appendChild(screens);
        for (ScreenData screenData : layoutData.getScreens()) {
            final Element screen = doc.createElement("Screen");
            screens.appendChild(screen);

            final Element rect = doc.createElement("Rect");
            rect.setAttribute("x", String.valueOf(screenData.getRect().x));
            rect.setAttribute("y", String.valueOf(screenData.getRect().y));
            rect.setAttribute("width", String.valueOf(screenData.getRect().width));
            rect.setAttribute("height", String.valueOf(screenData.getRect().height));
            screen.appendChild(rect);

            final Element zIndex = doc.createElement("ZIndex");
            zIndex.appendChild(doc.createTextNode(String.valueOf(screenData.getZIndex())));
            screen.appendChild(zIndex);

            final Element ratio = doc.createElement("Ratio");
            ratio.appendChild(doc.createTextNode(screenData.getRatio().toString()));
            screen.appendChild(ratio);

            final Element titlePosition = doc.createElement("TitlePosition");
            titlePosition.appendChild(doc.createTextNode(screenData.getTitlePosition().toString()));
            screen.appendChild(titlePosition);

            final Element orientation = doc.createElement("Orientation");
            orientation.appendChild(doc.createTextNode(screenData.getOrientation().toString()));
            screen.appendChild(orientation);

            // The extender id is stored under the tag ConId, and parseScreen reads it from that
            // same tag.
            final Element conId = doc.createElement("ConId");
            conId.appendChild(doc.createTextNode(String.valueOf(screenData.getExtenderId())));
            screen.appendChild(conId);
        }
    }

    private static void serializeCpus(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element cpus = doc.createElement("Cpus");
        layout.appendChild(cpus);
        for (CpuUIData cpuUIData : layoutData.getCpuUIs()) {
            // Each entry is tagged CpuUIData inside the Cpus container. parseUICpus searches only
            // for the entry tag, never for the container.
            final Element cpu = doc.createElement("CpuUIData");
            cpus.appendChild(cpu);

            final Element rect = doc.createElement("Rect");
            rect.setAttribute("x", String.valueOf(cpuUIData.getRect().x));
            rect.setAttribute("y", String.valueOf(cpuUIData.getRect().y));
            rect.setAttribute("width", String.valueOf(cpuUIData.getRect().width));
            rect.setAttribute("height", String.valueOf(cpuUIData.getRect().height));
            cpu.appendChild(rect);

            final Element zIndex = doc.createElement("ZIndex");
            zIndex.appendChild(doc.createTextNode(String.valueOf(cpuUIData.getZIndex())));
            cpu.appendChild(zIndex);

            final Element cpuId = doc.createElement("CpuId");
            cpuId.appendChild(doc.createTextNode(String.valueOf(cpuUIData.getCpuId())));
            cpu.appendChild(cpuId);

            final Element background = doc.createElement("Background");
            // The color is stored as the packed int from getRGB, with alpha in the top byte;
            // opaque red, for example, is -65536. On reading, new Color(int) ignores that byte, so
            // colors always come back opaque.
            background.appendChild(doc.createTextNode(String.valueOf(cpuUIData.getBackground().getRGB())));
            cpu.appendChild(background);
        }
    }

    /**
     * Each entry is tagged ChassisUIData inside a container named Chassis. Id and Type are both
     * needed to rebuild an entry, because the ChassisUIData constructor in parseUIChassis takes
     * both.
     */
    private static void serializeChassis(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element chassiss = doc.createElement("Chassis");
        layout.appendChild(chassiss);
        for (ChassisUIData chassisUIData : layoutData.getChassisUIs()) {
            final Element chassis = doc.createElement("ChassisUIData");
            chassiss.appendChild(chassis);

            final Element id = doc.createElement("Id");
            id.appendChild(doc.createTextNode(String.valueOf(chassisUIData.getId())));
            chassis.appendChild(id);

            final Element rect = doc.createElement("Rect");
            rect.setAttribute("x", String.valueOf(chassisUIData.getRect().x));
            rect.setAttribute("y", String.valueOf(chassisUIData.getRect().y));
            rect.setAttribute("width", String.valueOf(chassisUIData.getRect().width));
            rect.setAttribute("height", String.valueOf(chassisUIData.getRect().height));
            chassis.appendChild(rect);

            final Element zIndex = doc.createElement("ZIndex");
            zIndex.appendChild(doc.createTextNode(String.valueOf(chassisUIData.getZIndex())));
            chassis.appendChild(zIndex);

            // Written with String.valueOf and read back with ChassisUIData.Type.valueOf. An entry
            // without Type is skipped entirely when loading.
            final Element type = doc.createElement("Type");
            type.appendChild(doc.createTextNode(String.valueOf(chassisUIData.getType())));
            chassis.appendChild(type);
        }
    }

    /**
     * Unlike the other section helpers, this one receives the Layout element itself, so Extenders
     * is a direct child of Layout.
     */
    private static void serializeExtender(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element extenders = doc.createElement("Extenders");
        layout.appendChild(extenders);
        for (ExtenderUIData extenderUIData : layoutData.getExtenderUIs()) {
            final Element extender = doc.createElement("ExtenderUIData");
            extenders.appendChild(extender);

            final Element rect = doc.createElement("Rect");
            rect.setAttribute("x", String.valueOf(extenderUIData.getRect().x));
            rect.setAttribute("y", String.valueOf(extenderUIData.getRect().y));
            rect.setAttribute("width", String.valueOf(extenderUIData.getRect().width));
            rect.setAttribute("height", String.valueOf(extenderUIData.getRect().height));
            extender.appendChild(rect);

            final Element zIndex = doc.createElement("ZIndex");
            zIndex.appendChild(doc.createTextNode(String.valueOf(extenderUIData.getZIndex())));
            extender.appendChild(zIndex);

            final Element chassisId = doc.createElement("ChassisId");
            chassisId.appendChild(doc.createTextNode(String.valueOf(extenderUIData.getChassisId())));
            extender.appendChild(chassisId);

            final Element slot = doc.createElement("Slot");
            slot.appendChild(doc.createTextNode(String.valueOf(extenderUIData.getSlot())));
            extender.appendChild(slot);

            final Element orientation = doc.createElement("Orientation");
            orientation.appendChild(doc.createTextNode(String.valueOf(extenderUIData.getOrientation())));
            extender.appendChild(orientation);

            // parseUIExtenders reads every field except Rect as optional, so an entry written
            // without one of these tags still loads with that field at its default.
            final Element extenderId = doc.createElement("ExtenderId");
            extenderId.appendChild(doc.createTextNode(String.valueOf(extenderUIData.getExtenderId())));
            extender.appendChild(extenderId);
        }
    }

    private static void serializeGroups(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element groups = doc.createElement("Groups");
        layout.appendChild(groups);
        for (GroupData groupData : layoutData.getGroups()) {
            final Element group = doc.createElement("Group");
            groups.appendChild(group);

            final Element rect = doc.createElement("Rect");
            rect.setAttribute("x", String.valueOf(groupData.getRect().x));
            rect.setAttribute("y", String.valueOf(groupData.getRect().y));
            rect.setAttribute("width", String.valueOf(groupData.getRect().width));
            rect.setAttribute("height", String.valueOf(groupData.getRect().height));
            group.appendChild(rect);

            final Element zIndex = doc.createElement("ZIndex");
            zIndex.appendChild(doc.createTextNode(String.valueOf(groupData.getZIndex())));
            group.appendChild(zIndex);

            // Only the mapped attributes are written, as XML attributes on a single TextAttributes
            // element, each value passed through String.valueOf; for example a SIZE of 12.0f
            // becomes size="12.0". If none are mapped, the element is still appended with no
            // attributes, and parseGroup then sets an empty attribute map.
            final Element textAttributes = doc.createElement("TextAttributes");
            for (Map.Entry<TextAttribute, ?> entry : groupData.getTextAttributes().entrySet()) {
                if (TEXT_ATTRIBUTE_TO_XML_KEY.containsKey(entry.getKey())) {
                    textAttributes.setAttribute(TEXT_ATTRIBUTE_TO_XML_KEY.get(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            group.appendChild(textAttributes);

            final Element foreground = doc.createElement("Foreground");
            foreground.appendChild(doc.createTextNode(String.valueOf(groupData.getForeground().getRGB())));
            group.appendChild(foreground);

            final Element background = doc.createElement("Background");
            background.appendChild(doc.createTextNode(String.valueOf(groupData.getBackground().getRGB())));
            group.appendChild(background);

            final Element title = doc.createElement("Title");
            title.appendChild(doc.createTextNode(groupData.getTitle()));
            group.appendChild(title);

            final Element titleHighlighted = doc.createElement("TitleHighlighted");
            // Stored as true or false and read back with Boolean.parseBoolean, which turns any
            // other text into false.
            titleHighlighted.appendChild(doc.createTextNode(String.valueOf(groupData.isTitleHighlighted())));
            group.appendChild(titleHighlighted);
        }
    }

    /**
     * Each image is redrawn onto a TYPE_INT_RGB buffer of the same size and embedded as Base64
     * JPEG text inside Image. The RGB buffer has no alpha channel, so transparent pixels come out
     * as the buffer's initial black. JPEG is also lossy, so a reloaded image is not bit-identical
     * to the saved one.
     */
    private static void serializeImages(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element images = doc.createElement("Images");
        layout.appendChild(images);
        for (ImageUIData imageData : layoutData.getImages()) {
            final Element group = doc.createElement("ImageUIData");
            images.appendChild(group);

            final Element rect = doc.createElement("Rect");
            rect.setAttribute("x", String.valueOf(imageData.getRect().x));
            rect.setAttribute("y", String.valueOf(imageData.getRect().y));
            rect.setAttribute("width", String.valueOf(imageData.getRect().width));
            rect.setAttribute("height", String.valueOf(imageData.getRect().height));
            group.appendChild(rect);

            final Element zIndex = doc.createElement("ZIndex");
            zIndex.appendChild(doc.createTextNode(String.valueOf(imageData.getZIndex())));
            group.appendChild(zIndex);

            final Element image = doc.createElement("Image");
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            final Image img = imageData.getImage();
            try {
                // A null image still gets an empty Image element. parseImage then finds no text
                // child and leaves the image unset.
                if (img != null) {
                    final BufferedImage bufferedImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
                    final Graphics2D g2 = bufferedImage.createGraphics();
                    g2.drawImage(img, null, null);
                    ImageIO.write(bufferedImage, "jpg", baos);
                    baos.flush();
                    // The encoded text is taken only after ImageIO.write has finished, so the
                    // Base64 string covers the complete JPEG stream.
                    final String encodedImage = Base64.getEncoder().encodeToString(baos.toByteArray());
                    baos.close();
                    image.appendChild(doc.createTextNode(encodedImage));
                }
                // When encoding throws an IOException, this line is skipped and the entry has no
                // Image element at all. Loading treats that the same way as an empty one.
                group.appendChild(image);
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    /**
     * The argument is opened as a file path, not as a URL, and passed to the stream overload. A
     * missing file is logged and null is returned, whereas any failure inside the stream overload
     * still returns a non-null LayoutsData. The finally block closes the stream and logs a close
     * failure only as a warning.
     */
    public static LayoutsData deserialize(final ChangedListener changedListener, final String url) {
        LayoutsData layoutsData = null;

        FileInputStream is = null;
        try {
            is = new FileInputStream(url);
            layoutsData = deserialize(changedListener, is);
        } catch (FileNotFoundException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }

        return layoutsData;
    }

    /**
     * Parses a layouts document into a new LayoutsData bound to changedListener. Checked failures
     * can only come from creating the parser, reading available() or parsing, which all happen
     * before anything is set. In those cases the returned object has had neither setVersion nor
     * setLayouts called. Unchecked exceptions from the parse helpers, such as malformed numbers,
     * unknown enum names or missing Rect attributes, are not caught here.
     */
    public static LayoutsData deserialize(final ChangedListener changedListener, final InputStream is) {
        final LayoutsData layoutsData = new LayoutsData(changedListener);
        final List<LayoutData> layouts = new ArrayList<>();
        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A stream that reports at most one available byte is not parsed, and the caller gets
            // a LayoutsData without version or layouts. For some stream types available() is only
            // an estimate of what can be read without blocking.
            if (is.available() > 1) {
                final Document doc = dBuilder.parse(is);
                // Normalizing merges adjacent text nodes, so getValue's first-child read returns
                // the whole text of an element.
                doc.getDocumentElement().normalize();

                final NodeList rootNode = doc.getElementsByTagName("Layouts");
                // Takes the first Layouts element. If there is none, getAttribute receives null
                // and the version is set to null.
                layoutsData.setVersion(getAttribute((Element) rootNode.item(0), "Version".toLowerCase()));
                // Matches only elements named exactly Layout, not the Layouts root.
                NodeList nodes = doc.getElementsByTagName("Layout");
                for (int i = 0; i < nodes.getLength(); i++) {
                    final Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        final Element element = (Element) node;
                        final LayoutData layoutData = new LayoutData(changedListener);
                        layoutData.setName(getValue("Name", element));
                        parseScreens(element, layoutData);
                        parseUICpus(element, layoutData);
                        parseUIChassis(element, layoutData);
                        parseUIExtenders(element, layoutData);
                        parseGroups(element, layoutData);
                        parseImages(element, layoutData);
                        // The layout is committed only after all its items have been added. The
                        // list is handed over in one step after the loop.
                        layoutData.commit();
                        layouts.add(layoutData);
                    }
                }

                layoutsData.setLayouts(layouts);
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }

        return layoutsData;
    }

    /**
     * Visits each Screens container in the layout, and parseScreen then collects the Screen
     * elements inside each one.
     */
    private static void parseScreens(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("Screens");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                parseScreen(element, layoutData);
            }
        }
    }

    /**
     * The Rect attributes are required: a missing one yields null, and Integer.parseInt(null)
     * throws a NumberFormatException that leaves deserialize. All other fields are optional, and a
     * missing tag keeps the ScreenData default. Each lookup takes the first matching descendant of
     * this Screen element.
     */
    private static void parseScreen(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("Screen");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final ScreenData screenData = new ScreenData();

                String x = getAttribute("Rect", element, "x");
                String y = getAttribute("Rect", element, "y");
                String width = getAttribute("Rect", element, "width");
                String height = getAttribute("Rect", element, "height");
                screenData.setRect(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));

                final String zIndex = getValue("ZIndex", element);
                if (zIndex != null) {
                    screenData.setZIndex(Integer.parseInt(zIndex));
                }

                final String titlePosition = getValue("TitlePosition", element);
                if (titlePosition != null) {
                    // valueOf throws IllegalArgumentException for text that names no constant, and
                    // this is not caught.
                    screenData.setTitlePosition(ScreenData.TitlePosition.valueOf(titlePosition));
                }

                final String ratio = getValue("Ratio", element);
                if (ratio != null) {
                    screenData.setRatio(ScreenData.Ratio.valueOf(ratio));
                }

                final String orientation = getValue("Orientation", element);
                if (orientation != null) {
                    screenData.setOrientation(Orientation.valueOf(orientation));
                }

                final String extenderId = getValue("ConId", element);
                if (extenderId != null) {
                    screenData.setExtenderId(Integer.parseInt(extenderId));
                }

                // Commit runs after every setter, so the loaded values are the ones that get
                // committed.
                screenData.commit();
                layoutData.addScreenData(screenData);
            }
        }
    }

    /**
     * Searches for CpuUIData at any depth below the Layout element, so the Cpus container itself
     * is never consulted.
     */
    private static void parseUICpus(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("CpuUIData");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final CpuUIData cpuUIData = new CpuUIData();

                final String x = getAttribute("Rect", element, "x");
                final String y = getAttribute("Rect", element, "y");
                final String width = getAttribute("Rect", element, "width");
                final String height = getAttribute("Rect", element, "height");
                cpuUIData.setRect(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));

                final String zIndex = getValue("ZIndex", element);
                if (zIndex != null) {
                    cpuUIData.setZIndex(Integer.parseInt(zIndex));
                }

                final String cpuId = getValue("CpuId", element);
                if (cpuId != null) {
                    cpuUIData.setCpuId(Integer.parseInt(cpuId));
                }

                // Unparseable background text is ignored and the default color is kept, whereas
                // the integer fields above have no such guard.
                final String background = getValue("Background", element);
                if (background != null) {
                    try {
                        cpuUIData.setBackground(new Color(Integer.parseInt(background)));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }

                cpuUIData.commit();
                layoutData.addCpuUIData(cpuUIData);
            }
        }
    }

    /**
     * An entry is loaded only if it has a Type. Id is then parsed without a null check because the
     * constructor needs both values, so a missing Id makes Integer.parseInt throw.
     */
    private static void parseUIChassis(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("ChassisUIData");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final String type = getValue("Type", element);
                if (type != null) {
                    final String id = getValue("Id", element);
                    final ChassisUIData chassisUIData = new ChassisUIData(Integer.parseInt(id), ChassisUIData.Type.valueOf(type));

                    final String x = getAttribute("Rect", element, "x");
                    final String y = getAttribute("Rect", element, "y");
                    final String width = getAttribute("Rect", element, "width");
                    final String height = getAttribute("Rect", element, "height");
                    chassisUIData.setRect(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));

                    final String zIndex = getValue("ZIndex", element);
                    if (zIndex != null) {
                        chassisUIData.setZIndex(Integer.parseInt(zIndex));
                    }

                    chassisUIData.commit();
                    layoutData.addChassisUIData(chassisUIData);
                }
            }
        }
    }

    /**
     * Only Rect is required here. Chassis id, slot, z-index, orientation and extender id each keep
     * the ExtenderUIData default when their tag is absent.
     */
    private static void parseUIExtenders(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("ExtenderUIData");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final ExtenderUIData extenderUIData = new ExtenderUIData();

                String x = getAttribute("Rect", element, "x");
                String y = getAttribute("Rect", element, "y");
                String width = getAttribute("Rect", element, "width");
                String height = getAttribute("Rect", element, "height");
                extenderUIData.setRect(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));

                final String chassisId = getValue("ChassisId", element);
                if (chassisId != null) {
                    extenderUIData.setChassisId(Integer.parseInt(chassisId));
                }

                final String slot = getValue("Slot", element);
                if (slot != null) {
                    extenderUIData.setSlot(Integer.parseInt(slot));
                }

                final String zIndex = getValue("ZIndex", element);
                if (zIndex != null) {
                    extenderUIData.setZIndex(Integer.parseInt(zIndex));
                }

                final String orientation = getValue("Orientation", element);
                if (orientation != null) {
                    extenderUIData.setOrientation(Orientation.valueOf(orientation));
                }

                final String extenderId = getValue("ExtenderId", element);
                if (extenderId != null) {
                    extenderUIData.setExtenderId(Integer.parseInt(extenderId));
                }

                extenderUIData.commit();
                layoutData.addExtenderUIData(extenderUIData);
            }
        }
    }

    /**
     * Visits each Groups container, and parseGroup collects the Group elements inside it.
     */
    private static void parseGroups(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("Groups");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                parseGroup(element, layoutData);
            }
        }
    }

    /**
     * Rebuilds each GroupData from Rect, z-index, text attributes, colors and title. As in the
     * other helpers, Rect is mandatory and every other value is optional.
     */
    private static void parseGroup(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("Group");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final GroupData groupData = new GroupData();

                String x = getAttribute("Rect", element, "x");
                String y = getAttribute("Rect", element, "y");
                String width = getAttribute("Rect", element, "width");
                String height = getAttribute("Rect", element, "height");
                groupData.setRect(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));

                String zIndex = getValue("ZIndex", element);
                if (zIndex != null) {
                    groupData.setZIndex(Integer.parseInt(zIndex));
                }

                // Each of the five names is looked up on the first TextAttributes element of this
                // group. Absent attributes give null and are simply left out of the map.
                String family = getAttribute("TextAttributes", element, "family");
                String size = getAttribute("TextAttributes", element, "size");
                String bold = getAttribute("TextAttributes", element, "bold");
                String italic = getAttribute("TextAttributes", element, "italic");
                String underline = getAttribute("TextAttributes", element, "underline");
                final Map<TextAttribute, Object> attributes = new HashMap<>();
                if (family != null) {
                    attributes.put(TextAttribute.FAMILY, family);
                }
                // Any attribute value that is not valid number text is skipped, leaving only that
                // attribute out of the map instead of failing the whole layout.
                if (size != null) {
                    try {
                        attributes.put(TextAttribute.SIZE, Float.valueOf(size));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
                if (bold != null) {
                    try {
                        attributes.put(TextAttribute.WEIGHT, Float.valueOf(bold));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
                if (italic != null) {
                    try {
                        // The posture is stored as a float, for example 0.2 for
                        // TextAttribute.POSTURE_OBLIQUE.
                        attributes.put(TextAttribute.POSTURE, Float.valueOf(italic));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
                if (underline != null) {
                    try {
                        // Underline is read as an Integer, matching TextAttribute.UNDERLINE_ON,
                        // which is the Integer 0 and is written as "0".
                        attributes.put(TextAttribute.UNDERLINE, Integer.valueOf(underline));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
                // Receives a freshly built map, which is empty when the file holds no recognized
                // text attributes.
                groupData.setTextAttributes(attributes);

                String foreground = getValue("Foreground", element);
                if (foreground != null) {
                    try {
                        groupData.setForeground(new Color(Integer.parseInt(foreground)));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }

                String background = getValue("Background", element);
                if (background != null) {
                    try {
                        groupData.setBackground(new Color(Integer.parseInt(background)));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }

                String title = getValue("Title", element);
                if (title != null) {
                    groupData.setTitle(title);
                }

                String titleHighlighted = getValue("TitleHighlighted", element);
                if (titleHighlighted != null) {
                    groupData.setTitleHighlighted(Boolean.parseBoolean(titleHighlighted));
                }

                groupData.commit();
                layoutData.addGroupData(groupData);
            }
        }
    }

    /**
     * Visits each Images container, and parseImage collects the ImageUIData entries inside it.
     */
    private static void parseImages(final Element parentElement, final LayoutData layoutData) {
        final NodeList nodes = parentElement.getElementsByTagName("Images");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                parseImage(element, layoutData);
            }
        }
    }

    /**
     * Images carry no z-index on reading even though serializeImages writes one, so only Rect and
     * the image itself are restored here.
     */
    private static void parseImage(final Element parentElement, final LayoutData layoutData) {
        NodeList nodes = parentElement.getElementsByTagName("ImageUIData");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final ImageUIData imageData = new ImageUIData();

                final String x = getAttribute("Rect", element, "x");
                final String y = getAttribute("Rect", element, "y");
                final String width = getAttribute("Rect", element, "width");
                final String height = getAttribute("Rect", element, "height");
                imageData.setRect(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));

                // An empty Image element has no text child, so getValue returns null and no image
                // is set.
                final String encodedImage = getValue("Image", element);
                if (encodedImage != null) {
                    // The Base64 decoder throws IllegalArgumentException on invalid text, and that
                    // is not caught here. ImageIO.read returns null when no reader recognizes the
                    // bytes, and that null is passed to setImage.
                    final byte[] bytes = Base64.getDecoder().decode(encodedImage);
                    try {
                        final BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                        imageData.setImage(img);
                    } catch (IOException ex) {
                        LOG.log(System.Logger.Level.ERROR, "", ex);
                    }
                }

                imageData.commit();
                layoutData.addImageData(imageData);
            }
        }
    }

    /**
     * Returns the value of the first child of the first descendant element named tag. For a
     * text-only element that is its text, and for an empty element or a missing tag the result is
     * null. If the first child is itself an element, getNodeValue yields null. Only the first
     * match counts, so callers pass the narrowest enclosing element.
     */
    private static String getValue(final String tag, final Element parentElement) {
        Node parentNode = parentElement.getElementsByTagName(tag).item(0);
        if (parentNode != null) {
            final NodeList nodes = parentNode.getChildNodes();
            final Node node = nodes.item(0);
            if (node != null) {
                return node.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Reads attr from the first descendant element named tag, or returns null if there is no such
     * element.
     */
    private static String getAttribute(final String tag, final Element parentElement, final String attr) {
        Node node = parentElement.getElementsByTagName(tag).item(0);
        return getAttribute(node, attr);
    }

    /**
     * Returns null unless the node exists, has an attribute map (getAttributes is null for
     * non-element nodes) and carries an attribute named attr.
     */
    public static String getAttribute(final Node node, final String attr) {
        if (node != null && node.getAttributes() != null && node.getAttributes().getNamedItem(attr) != null) {
            return node.getAttributes().getNamedItem(attr).getNodeValue();
        }
        return null;
    }
}
