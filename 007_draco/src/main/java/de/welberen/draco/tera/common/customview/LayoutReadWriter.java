/*
 * Converts LayoutsData to and from XML. save builds a DOM tree with one element per layout,
 * holding its name, screens, CPUs, groups and an optional operator console id. It then serializes
 * the tree with indentation and commits the data once serialization succeeds. parseXml walks the
 * same tree back: each part is looked up by tag rather than by position and skipped when missing.
 * Each screen, group and layout is committed before it is added to its parent. Enum names,
 * integers, colors and booleans are written as text and parsed back with matching
 * valueOf/parseInt/parseBoolean calls, so both sides must change together.
 */
package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.customview.data.GroupData;
import de.welberen.draco.tera.common.customview.data.LayoutData;
import de.welberen.draco.tera.common.customview.data.LayoutsData;
import de.welberen.draco.tera.common.customview.data.ScreenData;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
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
 * Reads and writes the layout files (.dtl) of the custom view as XML. The element names are the
 * NAME and FIELD_ constants of the data classes, so the writer and the reader use the same names.
 * Errors are only logged: a failed read gives the layouts read so far, a failed write gives the
 * bytes written so far.
 */
public final class LayoutReadWriter {

    private static final Logger LOG = Logger.getLogger(LayoutReadWriter.class.getName());

    /**
     * Name of the root element that save writes, with the version attribute below.
     */
    private static final String ELEMENT_LAYOUTS = "Layouts";
    private static final String ATTRIBUTE_VERSION = "version";
    private static final String VERSION = "1.0";
    private static final String ELEMENT_CPU = "Cpu";

    /**
     * Font attributes stored with a group, with their XML attribute names. Others are dropped.
     */
    private static final Map<TextAttribute, String> TEXT_ATTRIBUTE_TO_XML_KEY = new HashMap<>();

    static {
        // The map serves both directions: save writes values with String.valueOf, so
        // TextAttribute.WEIGHT_BOLD becomes "2.0", and parseGroups reads FAMILY back as a String,
        // UNDERLINE as an Integer and the rest as Floats.
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.FAMILY, "family");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.SIZE, "size");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.WEIGHT, "bold");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.POSTURE, "italic");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.UNDERLINE, "underline");
    }

    private LayoutReadWriter() {
    }

    /**
     * Writes the layouts to the given file. A write error is only logged.
     */
    public static void save(final LayoutsData layoutsData, final String filename) {
        // The XML is built in memory before the file is opened, and opening the file truncates any
        // existing content.
        final byte[] bytes = save(layoutsData);
        try (FileOutputStream fos = new FileOutputStream(filename)) {
            fos.write(bytes);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Turns the layouts into indented XML. The layouts are committed once the XML is complete.
     */
    public static byte[] save(final LayoutsData layoutsData) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element layouts = doc.createElement(ELEMENT_LAYOUTS);
            layouts.setAttribute(ATTRIBUTE_VERSION, VERSION);
            doc.appendChild(layouts);
            // Children are written in the order name, screens, CPUs, groups, console, but parseXml
            // finds them by tag, so their order is not required on read.
            for (LayoutData layoutData : layoutsData.getLayouts()) {
                final Element layout = doc.createElement(LayoutData.NAME);
                layouts.appendChild(layout);
                appendText(doc, layout, LayoutData.FIELD_NAME, layoutData.getName());
                writeScreens(doc, layout, layoutData);
                writeCpus(doc, layout, layoutData);
                writeGroups(doc, layout, layoutData);
                // -1 means no operator console; the element is then left out, and parseXml skips
                // setOperatorConsoleId when the element is missing.
                if (layoutData.getOperatorConsoleId() != -1) {
                    appendText(doc, layout, LayoutData.FIELD_OPERATOR_CONSOLE, String.valueOf(layoutData.getOperatorConsoleId()));
                }
            }

            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // This key is the indent-width property of the JDK's Apache-based transformer; other
            // TransformerFactory implementations may ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(baos));

            // An exception skips this line, so a failed save leaves the layouts uncommitted.
            layoutsData.commit();
        } catch (ParserConfigurationException | TransformerException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // On error this returns whatever the buffer holds at that point, possibly nothing.
        return baos.toByteArray();
    }

    private static void writeScreens(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element screens = doc.createElement(LayoutData.FIELD_SCREENS);
        layout.appendChild(screens);
        for (ScreenData screenData : layoutData.getScreens()) {
            final Element screen = doc.createElement(ScreenData.NAME);
            screens.appendChild(screen);
            // Screen enums are stored by name() and read back with valueOf, so renaming a constant
            // makes older files fail to load.
            screen.appendChild(createRect(doc, ScreenData.FIELD_RECT, screenData.getX(), screenData.getY(), screenData.getWidth(), screenData.getHeight()));
            appendText(doc, screen, ScreenData.FIELD_RATIO, screenData.getRatio().name());
            appendText(doc, screen, ScreenData.FIELD_TITLEPOSITION, screenData.getTitlePosition().name());
            appendText(doc, screen, ScreenData.FIELD_ORIENTATION, screenData.getOrientation().name());
            appendText(doc, screen, ScreenData.FIELD_CONID, String.valueOf(screenData.getConId()));
        }
    }

    private static void writeCpus(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element cpus = doc.createElement(LayoutData.FIELD_CPUS);
        layout.appendChild(cpus);
        for (Integer cpuId : layoutData.getCpus()) {
            // Example: CPU ids 3 and 7 give <Cpu>3</Cpu><Cpu>7</Cpu> under the CPUs element.
            appendText(doc, cpus, ELEMENT_CPU, String.valueOf(cpuId));
        }
    }

    private static void writeGroups(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element groups = doc.createElement(LayoutData.FIELD_GROUPS);
        layout.appendChild(groups);
        for (GroupData groupData : layoutData.getGroups()) {
            final Element group = doc.createElement(GroupData.NAME);
            groups.appendChild(group);
            group.appendChild(createRect(doc, GroupData.FIELD_RECT, groupData.getX(), groupData.getY(), groupData.getWidth(), groupData.getHeight()));

            // The element is always written, even when empty, so on read every group gets an
            // attribute map, possibly empty, instead of keeping none.
            final Element textAttributes = doc.createElement(GroupData.FIELD_TEXTATTRIBUTES);
            if (groupData.getTextAttributes() != null) {
                for (Map.Entry<TextAttribute, ?> entry : groupData.getTextAttributes().entrySet()) {
                    // Only mapped keys with non-null values are kept; other entries, such as
                    // KERNING, are dropped.
                    if (TEXT_ATTRIBUTE_TO_XML_KEY.containsKey(entry.getKey()) && entry.getValue() != null) {
                        textAttributes.setAttribute(TEXT_ATTRIBUTE_TO_XML_KEY.get(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            group.appendChild(textAttributes);

            // getRGB packs alpha into the top byte, so opaque white is stored as -1; new
            // Color(int) on read ignores alpha, so colors come back opaque.
            appendText(doc, group, GroupData.FIELD_FGCOLOR, String.valueOf(groupData.getForeground().getRGB()));
            appendText(doc, group, GroupData.FIELD_BGCOLOR, String.valueOf(groupData.getBackground().getRGB()));
            // A null title produces an empty element, which reads back as "" rather than null.
            appendText(doc, group, GroupData.FIELD_TITLE, groupData.getTitle());
            appendText(doc, group, GroupData.FIELD_TITLE_HIGHLIGHTED, String.valueOf(groupData.isTitleHighlighted()));
        }
    }

    /**
     * Holds the bounds as four integer attributes, which getInt parses back.
     */
    private static Element createRect(final Document doc, final String tag, final int x, final int y, final int width, final int height) {
        final Element rect = doc.createElement(tag);
        rect.setAttribute("x", String.valueOf(x));
        rect.setAttribute("y", String.valueOf(y));
        rect.setAttribute("width", String.valueOf(width));
        rect.setAttribute("height", String.valueOf(height));
        return rect;
    }

    /**
     * With null text the element is still added but left empty; getValue then returns "" for it,
     * not null.
     */
    private static void appendText(final Document doc, final Element parent, final String tag, final String text) {
        final Element elem = doc.createElement(tag);
        if (text != null) {
            elem.appendChild(doc.createTextNode(text));
        }
        parent.appendChild(elem);
    }

    /**
     * Reads the layouts from a local file. A file that cannot be opened gives empty layouts.
     */
    public static LayoutsData parseXml(final ChangedListener changedListener, final String filename) {
        // Only IOExceptions from opening or closing the file reach the catch below; the stream
        // overload catches its own errors.
        try (FileInputStream is = new FileInputStream(filename)) {
            return parseXml(changedListener, is);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return new LayoutsData(changedListener);
    }

    /**
     * Reads the layouts from the stream, which is left open. Each layout is committed once all its
     * screens, CPUs and groups have been added.
     */
    public static LayoutsData parseXml(final ChangedListener changedListener, final InputStream is) {
        // Created before parsing, so the layouts completed before an error are still returned.
        final LayoutsData layoutsData = new LayoutsData(changedListener);
        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final Document doc = dBuilder.parse(is);
            // Normalizing merges adjacent text nodes, so each getTextContent call yields one clean
            // value.
            doc.getDocumentElement().normalize();

            // getElementsByTagName searches all descendants in document order, so deeper elements
            // with this name are read as layouts too.
            final NodeList nodes = doc.getDocumentElement().getElementsByTagName(LayoutData.NAME);
            for (int i = 0; i < nodes.getLength(); i++) {
                final Element element = (Element) nodes.item(i);
                final LayoutData layoutData = new LayoutData(changedListener);
                layoutData.setName(getValue(element, LayoutData.FIELD_NAME));
                parseScreens(element, layoutData);
                parseCpus(element, layoutData);
                parseGroups(element, layoutData);
                final String operatorConsole = getValue(element, LayoutData.FIELD_OPERATOR_CONSOLE);
                if (operatorConsole != null) {
                    // A bad number throws NumberFormatException, which the catch below handles as
                    // an IllegalArgumentException.
                    layoutData.setOperatorConsoleId(Integer.parseInt(operatorConsole.trim()));
                }
                // Committed before it is added to layoutsData, so the added layout carries no
                // pending changes.
                layoutData.commit();
                layoutsData.addLayout(layoutData);
            }
        } catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException ex) {
            // A malformed value or unknown enum name ends the loop: the layout being read is
            // dropped, and the earlier ones are kept.
            LOG.log(Level.SEVERE, null, ex);
        }
        return layoutsData;
    }

    private static void parseScreens(final Element layout, final LayoutData layoutData) {
        // A missing Screens element gives a null parent, so getChildren returns nothing and the
        // layout has no screens.
        for (Element screen : getChildren(getChild(layout, LayoutData.FIELD_SCREENS), ScreenData.NAME)) {
            final ScreenData screenData = new ScreenData();
            final Element rect = getChild(screen, ScreenData.FIELD_RECT);
            if (rect != null) {
                screenData.setRect(getInt(rect, "x"), getInt(rect, "y"), getInt(rect, "width"), getInt(rect, "height"));
            }
            final String ratio = getValue(screen, ScreenData.FIELD_RATIO);
            if (ratio != null) {
                // valueOf matches case-sensitively, so "wide" does not match a constant named
                // WIDE.
                screenData.setRatio(ScreenData.Ratio.valueOf(ratio.trim()));
            }
            final String titlePosition = getValue(screen, ScreenData.FIELD_TITLEPOSITION);
            if (titlePosition != null) {
                screenData.setTitlePosition(ScreenData.TitlePosition.valueOf(titlePosition.trim()));
            }
            final String orientation = getValue(screen, ScreenData.FIELD_ORIENTATION);
            if (orientation != null) {
                screenData.setOrientation(Orientation.valueOf(orientation.trim()));
            }
            final String conId = getValue(screen, ScreenData.FIELD_CONID);
            if (conId != null) {
                screenData.setConId(Integer.parseInt(conId.trim()));
            }
            screenData.commit();
            layoutData.addScreenData(screenData);
        }
    }

    private static void parseCpus(final Element layout, final LayoutData layoutData) {
        for (Element cpu : getChildren(getChild(layout, LayoutData.FIELD_CPUS), ELEMENT_CPU)) {
            final String cpuId = cpu.getTextContent();
            // Empty Cpu elements are skipped instead of failing in parseInt.
            if (cpuId != null && !cpuId.trim().isEmpty()) {
                layoutData.addCpuId(Integer.parseInt(cpuId.trim()));
            }
        }
    }

    private static void parseGroups(final Element layout, final LayoutData layoutData) {
        for (Element group : getChildren(getChild(layout, LayoutData.FIELD_GROUPS), GroupData.NAME)) {
            final GroupData groupData = new GroupData();
            final Element rect = getChild(group, GroupData.FIELD_RECT);
            if (rect != null) {
                groupData.setRect(getInt(rect, "x"), getInt(rect, "y"), getInt(rect, "width"), getInt(rect, "height"));
            }

            final Element textAttributes = getChild(group, GroupData.FIELD_TEXTATTRIBUTES);
            if (textAttributes != null) {
                // A new map for each group, so groups never share attribute maps.
                final Map<TextAttribute, Object> attributes = new HashMap<>();
                for (Map.Entry<TextAttribute, String> entry : TEXT_ATTRIBUTE_TO_XML_KEY.entrySet()) {
                    // getAttribute returns "" for a missing attribute, so hasAttribute decides
                    // here and null marks an absent value.
                    final String value = textAttributes.hasAttribute(entry.getValue()) ? textAttributes.getAttribute(entry.getValue()) : null;
                    if (value == null) {
                        continue;
                    }
                    try {
                        if (TextAttribute.FAMILY.equals(entry.getKey())) {
                            // Example: underline="0" becomes Integer 0 and bold="2.0" becomes
                            // Float 2.0, the values save wrote for UNDERLINE_ON and WEIGHT_BOLD.
                            attributes.put(entry.getKey(), value);
                        } else if (TextAttribute.UNDERLINE.equals(entry.getKey())) {
                            attributes.put(entry.getKey(), Integer.valueOf(value));
                        } else {
                            attributes.put(entry.getKey(), Float.valueOf(value));
                        }
                    } catch (NumberFormatException ex) {
                        // an unreadable value keeps the font default
                    }
                }
                groupData.setTextAttributes(attributes);
            }

            final String foreground = getValue(group, GroupData.FIELD_FGCOLOR);
            if (foreground != null) {
                // The stored int includes alpha, but the one-argument Color constructor makes the
                // color opaque.
                groupData.setForeground(new Color(Integer.parseInt(foreground.trim())));
            }
            final String background = getValue(group, GroupData.FIELD_BGCOLOR);
            if (background != null) {
                groupData.setBackground(new Color(Integer.parseInt(background.trim())));
            }
            final String title = getValue(group, GroupData.FIELD_TITLE);
            if (title != null) {
                // The title is kept untrimmed, unlike the numeric fields.
                groupData.setTitle(title);
            }
            final String titleHighlighted = getValue(group, GroupData.FIELD_TITLE_HIGHLIGHTED);
            if (titleHighlighted != null) {
                // Any text other than "true", ignoring case, gives false.
                groupData.setTitleHighlighted(Boolean.parseBoolean(titleHighlighted.trim()));
            }
            groupData.commit();
            layoutData.addGroupData(groupData);
        }
    }

    /**
     * Returns the first direct child element with the tag, or null.
     */
    private static Element getChild(final Element parent, final String tag) {
        if (parent != null) {
            final NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                final Node node = nodes.item(i);
                // getNodeName returns the qualified name, so a prefixed tag such as x:Rect does
                // not match.
                if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
                    return (Element) node;
                }
            }
        }
        return null;
    }

    /**
     * Returns all direct child elements with the tag; none for a null parent.
     */
    private static List<Element> getChildren(final Element parent, final String tag) {
        // Keeps document order, which fixes the order of screens, CPUs and groups in LayoutData.
        final List<Element> children = new ArrayList<>();
        if (parent != null) {
            final NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                final Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
                    children.add((Element) node);
                }
            }
        }
        return children;
    }

    /**
     * Returns the text of the direct child element with the tag, or null when there is none.
     */
    private static String getValue(final Element parent, final String tag) {
        final Element child = getChild(parent, tag);
        // getTextContent joins the text of all descendants, so nested elements would merge into
        // one value.
        return child == null ? null : child.getTextContent();
    }

    private static int getInt(final Element element, final String attribute) {
        // A missing attribute reads as "" and makes parseInt throw, so a rect needs all four
        // values; surrounding whitespace is tolerated.
        return Integer.parseInt(element.getAttribute(attribute).trim());
    }
}
