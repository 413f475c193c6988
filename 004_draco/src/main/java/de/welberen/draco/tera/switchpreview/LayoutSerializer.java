/*
 * Converts the switch preview's LayoutsData tree to XML bytes or files and back, using the JDK DOM
 * builder and a Transformer. The write path creates one Layout element per layout and hands each
 * collection to a serializeX helper; these share appendRect and appendValue. The read path mirrors
 * this with parseX helpers built on getChildren, getValue and getText. Both directions use the
 * same FIELD names and the TEXT_ATTRIBUTE_TO_XML_KEY table, so a tag or key changed on one side
 * must also be changed on the other. Every parsed entry is committed before it is added to its
 * layout, each layout before it joins the list, and the whole set last.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.view.control.data.AbstractUIData;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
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
 * Stateless helper that turns the switch preview's LayoutsData into indented XML and back. The
 * element names are the FIELD constants of LayoutsData, LayoutData and the UI data classes, and
 * the parse side reads only direct children, so each value is found under its own parent:
 * <pre>
 * &lt;Layouts version="1.1"&gt;
 *     &lt;PreviewURL/&gt; &lt;ScreenURL/&gt; &lt;PreviewDevice/&gt; &lt;ScreenDevice/&gt;
 *     &lt;Layout&gt;
 *         &lt;Name/&gt; &lt;OperatorConsole/&gt;
 *         &lt;Screens&gt;&lt;Screen/&gt;...&lt;/Screens&gt;
 *         &lt;Cpus&gt;&lt;CpuId/&gt;...&lt;/Cpus&gt;
 *         &lt;Groups&gt;&lt;Group/&gt;...&lt;/Groups&gt;
 *         &lt;Images&gt;&lt;ImageUIData/&gt;...&lt;/Images&gt;
 *     &lt;/Layout&gt;
 * &lt;/Layouts&gt;
 * </pre>
 */
public final class LayoutSerializer {

    private static final Logger LOG = Logger.getLogger(LayoutSerializer.class.getName());

    /**
     * The root carries the version as an attribute, not as a child element. Its name is the
     * lower-cased field constant, and the read side looks it up under the same lower-cased name.
     */
    private static final String VERSION = LayoutsData.FIELD_VERSION.toLowerCase();
    /**
     * Tag of each single id inside the Cpus element. No field constant exists for it, so both
     * serializeCpus and parseCpus use this one.
     */
    private static final String CPU_ID = "CpuId"; // NOI18N
    /**
     * Font attributes kept for groups, with their XML attribute names. Others are not saved.
     */
    private static final Map<TextAttribute, String> TEXT_ATTRIBUTE_TO_XML_KEY = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps this insertion order, so attributes are written and read back in
        // this order. WEIGHT and POSTURE are stored under the keys bold and italic but keep their
        // numeric values.
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.FAMILY, "family");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.SIZE, "size");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.WEIGHT, "bold");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.POSTURE, "italic");
        TEXT_ATTRIBUTE_TO_XML_KEY.put(TextAttribute.UNDERLINE, "underline");
    }

    private LayoutSerializer() {
    }

    /**
     * Writes the bytes of serialize(LayoutsData) to the given file. A write error is only logged.
     */
    public static void serialize(final LayoutsData layoutsData, final String filename) {
        // An empty array is how serialize(LayoutsData) reports failure, so in that case the target
        // file is not touched at all.
        final byte[] bytes = serialize(layoutsData);
        if (bytes.length == 0) {
            LOG.log(Level.SEVERE, "Layouts could not be serialized, {0} left unchanged", filename);
            return;
        }
        // The bytes go to a .tmp file beside the target first. The target is replaced only after
        // that write has completed, so a failed write leaves the previous file in place.
        final File temp = new File(filename + ".tmp");
        try {
            try (FileOutputStream fos = new FileOutputStream(temp)) {
                fos.write(bytes);
            }
            // REPLACE_EXISTING is needed because the target usually exists already; without it,
            // Files.move throws FileAlreadyExistsException.
            Files.move(temp.toPath(), new File(filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the XML of the layouts. On success the data is committed; on failure the error is
     * logged, nothing is committed and an empty array is returned.
     */
    public static byte[] serialize(final LayoutsData layoutsData) {
        // Stays empty unless the transform below succeeds. The resulting empty array is the
        // failure signal that the file variant checks.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element layouts = doc.createElement(LayoutsData.FIELD_LAYOUTS);
            layouts.setAttribute(VERSION, layoutsData.getVersion());
            doc.appendChild(layouts);
            // Null URLs or device ids become empty elements (see appendValue). deserialize skips
            // those, so such fields keep the defaults of a new LayoutsData.
            appendValue(doc, layouts, LayoutsData.FIELD_PREVIEW_URL, layoutsData.getPreviewUrl());
            appendValue(doc, layouts, LayoutsData.FIELD_SCREEN_URL, layoutsData.getScreenUrl());
            appendValue(doc, layouts, LayoutsData.FIELD_PREVIEW_DEVICE, layoutsData.getPreviewDeviceId());
            appendValue(doc, layouts, LayoutsData.FIELD_SCREEN_DEVICE, layoutsData.getScreenDeviceId());

            for (LayoutData layoutData : layoutsData.getLayouts()) {
                // LayoutData.NAME is the tag of the layout element itself, while FIELD_NAME is the
                // child that holds the layout's name text.
                final Element layout = doc.createElement(LayoutData.NAME);
                layouts.appendChild(layout);
                appendValue(doc, layout, LayoutData.FIELD_NAME, layoutData.getName());
                appendValue(doc, layout, LayoutData.FIELD_OPERATOR_CONSOLE, layoutData.getOperatorConsoleId());
                // The children are written as screens, cpus, groups, images. The parse side finds
                // each one by tag, so their order is not required when reading.
                serializeScreens(doc, layout, layoutData);
                serializeCpus(doc, layout, layoutData);
                serializeGroups(doc, layout, layoutData);
                serializeImages(doc, layout, layoutData);
            }

            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // indent-amount is an output property of the JDK's Apache-based transformer. Together
            // with INDENT yes, it gives the four-space nesting shown in the class comment.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            // Copied only after the whole transform worked, so a failure returns no half document.
            out.writeTo(baos);

            layoutsData.commit();
        } catch (ParserConfigurationException | TransformerException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // Empty when any step above threw, because out is copied into baos only as the last step.
        return baos.toByteArray();
    }

    private static void serializeScreens(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element screens = doc.createElement(LayoutData.FIELD_SCREENS);
        layout.appendChild(screens);
        for (ScreenData screenData : layoutData.getScreens()) {
            final Element screen = doc.createElement(ScreenData.NAME);
            screens.appendChild(screen);
            appendRect(doc, screen, screenData);
            // Enums are stored by name() and read back with valueOf. Renaming a constant therefore
            // makes older files throw IllegalArgumentException during parsing.
            appendValue(doc, screen, ScreenData.FIELD_RATIO, screenData.getRatio().name());
            appendValue(doc, screen, ScreenData.FIELD_TITLEPOSITION, screenData.getTitlePosition().name());
            appendValue(doc, screen, ScreenData.FIELD_ORIENTATION, screenData.getOrientation().name());
            // A null extender id writes an empty element, which parseScreens leaves unset.
            appendValue(doc, screen, ScreenData.FIELD_EXTENDERID, screenData.getExtenderId());
        }
    }

    private static void serializeCpus(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element cpus = doc.createElement(LayoutData.FIELD_CPUS);
        layout.appendChild(cpus);
        for (Integer cpuId : layoutData.getCpus()) {
            // Each id becomes its own CpuId element holding the decimal number, e.g. 12 gives
            // <CpuId>12</CpuId>. The order follows getCpus().
            appendValue(doc, cpus, CPU_ID, cpuId);
        }
    }

    private static void serializeGroups(final Document doc, final Element layout, final LayoutData layoutData) {
        final Element groups = doc.createElement(LayoutData.FIELD_GROUPS);
        layout.appendChild(groups);
        for (GroupData groupData : layoutData.getGroups()) {
            final Element group = doc.createElement(GroupData.NAME);
            groups.appendChild(group);
            appendRect(doc, group, groupData);

            // Values are written as text, e.g. WEIGHT_BOLD (Float 2.0) as "2.0" and UNDERLINE_ON
            // (Integer 0) as "0"; parseGroup reads them back as the same types.
            final Element textAttributes = doc.createElement(GroupData.FIELD_TEXTATTRIBUTES);
            // A null map still writes an empty TextAttributes element, which parseGroups reads
            // back as an empty attribute map.
            if (groupData.getTextAttributes() != null) {
                for (Map.Entry<TextAttribute, ?> entry : groupData.getTextAttributes().entrySet()) {
                    // Keys outside the table and null values are dropped, so for example a
                    // FOREGROUND text attribute is never saved.
                    if (TEXT_ATTRIBUTE_TO_XML_KEY.containsKey(entry.getKey()) && entry.getValue() != null) {
                        textAttributes.setAttribute(TEXT_ATTRIBUTE_TO_XML_KEY.get(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            group.appendChild(textAttributes);

            // getRGB packs alpha, red, green and blue into one int. For example, opaque red
            // 0xFFFF0000 is written as -65536, and parseGroups rebuilds it with hasAlpha true so
            // the alpha byte survives.
            appendValue(doc, group, GroupData.FIELD_FGCOLOR, groupData.getForeground().getRGB());
            appendValue(doc, group, GroupData.FIELD_BGCOLOR, groupData.getBackground().getRGB());
            appendValue(doc, group, GroupData.FIELD_TITLE, groupData.getTitle());
            // Written as true or false, matching what Boolean.parseBoolean reads back.
            appendValue(doc, group, GroupData.FIELD_TITLE_HIGHLIGHTED, groupData.isTitleHighlighted());
        }
    }

    /**
     * Each image is stored inline as Base64-encoded PNG text; an entry without image gets an empty
     * Image element.
     */
    private static void serializeImages(final Document doc, final Element layout, final LayoutData layoutData) throws IOException {
        final Element images = doc.createElement(LayoutData.FIELD_IMAGES);
        layout.appendChild(images);
        for (ImageUIData imageData : layoutData.getImages()) {
            final Element imageUIData = doc.createElement(ImageUIData.NAME);
            images.appendChild(imageUIData);
            appendRect(doc, imageUIData, imageData);

            final Element image = doc.createElement(ImageUIData.FIELD_IMAGE);
            final Image img = imageData.getImage();
            // An Image reports -1 for a width or height that is not yet known. Such images and
            // zero-sized ones get an empty Image element, because a BufferedImage needs positive
            // dimensions.
            if (img != null && img.getWidth(null) > 0 && img.getHeight(null) > 0) {
                // Drawing into a fresh ARGB BufferedImage turns any Image into one that ImageIO
                // can encode, while keeping its transparency.
                final BufferedImage bufferedImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2 = bufferedImage.createGraphics();
                try {
                    g2.drawImage(img, 0, 0, null);
                } finally {
                    g2.dispose();
                }
                final ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
                // An IOException here propagates up to serialize, which then logs it and returns
                // an empty array.
                ImageIO.write(bufferedImage, "png", imageBytes);
                // The basic encoder produces one line without breaks. The read side uses the MIME
                // decoder, which also accepts line-wrapped text.
                image.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString(imageBytes.toByteArray())));
            }
            imageUIData.appendChild(image);
        }
    }

    private static void appendRect(final Document doc, final Element parent, final AbstractUIData data) {
        final Element rect = doc.createElement(AbstractUIData.FIELD_RECT);
        // The four bounds are attributes of a single Rect element, and parseRect requires all of
        // them.
        rect.setAttribute("x", String.valueOf(data.getRect().x));
        rect.setAttribute("y", String.valueOf(data.getRect().y));
        rect.setAttribute("width", String.valueOf(data.getRect().width));
        rect.setAttribute("height", String.valueOf(data.getRect().height));
        parent.appendChild(rect);
        // The z-index is a sibling element after Rect, not an attribute of it.
        appendValue(doc, parent, AbstractUIData.FIELD_ZINDEX, data.getZIndex());
    }

    /**
     * A null value gives an empty element, which reads back as no value.
     */
    private static void appendValue(final Document doc, final Element parent, final String tag, final Object value) {
        final Element elem = doc.createElement(tag);
        if (value != null) {
            // String.valueOf gives the plain text form, e.g. Integer 5 becomes "5" and Boolean
            // true becomes "true".
            elem.appendChild(doc.createTextNode(String.valueOf(value)));
        }
        parent.appendChild(elem);
    }

    /**
     * Reads the layouts from a local file. Returns null if the file cannot be read.
     */
    public static LayoutsData deserialize(final ChangedListener changedListener, final String filename) {
        // FileNotFoundException is an IOException, so a missing file is logged and gives null. The
        // inner deserialize catches its own read errors, so only opening or closing the file lands
        // here.
        try (FileInputStream is = new FileInputStream(filename)) {
            return deserialize(changedListener, is);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Always returns a LayoutsData bound to the given listener, committed after reading. An empty
     * stream gives one without layouts. Parse and I/O errors are logged and give what was read
     * until then; a malformed number or name in an entry throws unchecked exceptions.
     */
    public static LayoutsData deserialize(final ChangedListener changedListener, final InputStream is) {
        // Created before any parsing, so that an object can be returned even when reading fails.
        final LayoutsData layoutsData = new LayoutsData(changedListener);
        final List<LayoutData> layouts = new ArrayList<>();
        try {
            // The whole stream is read into memory first, so an empty stream can be recognised and
            // skipped instead of producing a parse error for the missing root.
            final byte[] bytes = is.readAllBytes();
            if (bytes.length > 0) {
                final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // reject DOCTYPE declarations so no external entities are resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                final Document doc = dBuilder.parse(new ByteArrayInputStream(bytes));
                // Merges adjacent text nodes, so each value element holds a single text node.
                doc.getDocumentElement().normalize();

                final Element root = doc.getDocumentElement();
                // Without the attribute, the version stays at whatever a new LayoutsData holds.
                if (root.hasAttribute(VERSION)) {
                    layoutsData.setVersion(root.getAttribute(VERSION));
                }
                final String previewUrl = getValue(root, LayoutsData.FIELD_PREVIEW_URL);
                if (previewUrl != null) {
                    layoutsData.setPreviewUrl(previewUrl);
                }
                final String screenUrl = getValue(root, LayoutsData.FIELD_SCREEN_URL);
                if (screenUrl != null) {
                    layoutsData.setScreenUrl(screenUrl);
                }
                final String previewDevice = getValue(root, LayoutsData.FIELD_PREVIEW_DEVICE);
                if (previewDevice != null) {
                    // A non-numeric device id throws NumberFormatException, which is not among the
                    // caught types.
                    layoutsData.setPreviewDeviceId(Integer.parseInt(previewDevice));
                }
                final String screenDevice = getValue(root, LayoutsData.FIELD_SCREEN_DEVICE);
                if (screenDevice != null) {
                    layoutsData.setScreenDeviceId(Integer.parseInt(screenDevice));
                }

                // Only direct Layout children of the root are read; any other root children are
                // ignored.
                for (Element layout : getChildren(root, LayoutData.NAME)) {
                    final LayoutData layoutData = new LayoutData(changedListener);
                    // Unlike the other fields, the name is set even when it is null, i.e. when its
                    // element is empty or missing.
                    layoutData.setName(getValue(layout, LayoutData.FIELD_NAME));
                    final String operatorConsole = getValue(layout, LayoutData.FIELD_OPERATOR_CONSOLE);
                    if (operatorConsole != null) {
                        layoutData.setOperatorConsoleId(Integer.parseInt(operatorConsole));
                    }
                    parseScreens(layout, layoutData);
                    parseCpus(layout, layoutData);
                    parseGroups(layout, layoutData);
                    parseImages(layout, layoutData);
                    // Committed only after all four collections have been filled, and before the
                    // layout joins the list.
                    layoutData.commit();
                    layouts.add(layoutData);
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // All checked exceptions arise before the layout loop, so when one is caught the list is
        // still empty and the result has no layouts.
        layoutsData.setLayouts(layouts);
        // The final commit follows setLayouts, so the returned object starts out unchanged.
        layoutsData.commit();
        return layoutsData;
    }

    private static void parseScreens(final Element layout, final LayoutData layoutData) {
        // Every Screens element is visited, so several blocks add up. A layout without one gets no
        // screens.
        for (Element screens : getChildren(layout, LayoutData.FIELD_SCREENS)) {
            for (Element element : getChildren(screens, ScreenData.NAME)) {
                final ScreenData screenData = new ScreenData();
                parseRect(element, screenData);

                final String ratio = getValue(element, ScreenData.FIELD_RATIO);
                if (ratio != null) {
                    // An unknown name throws IllegalArgumentException from valueOf, which is not
                    // caught here.
                    screenData.setRatio(ScreenData.Ratio.valueOf(ratio));
                }
                final String titlePosition = getValue(element, ScreenData.FIELD_TITLEPOSITION);
                if (titlePosition != null) {
                    screenData.setTitlePosition(ScreenData.TitlePosition.valueOf(titlePosition));
                }
                final String orientation = getValue(element, ScreenData.FIELD_ORIENTATION);
                if (orientation != null) {
                    screenData.setOrientation(Orientation.valueOf(orientation));
                }
                final String extenderId = getValue(element, ScreenData.FIELD_EXTENDERID);
                if (extenderId != null) {
                    screenData.setExtenderId(Integer.parseInt(extenderId));
                }

                // Each screen is committed before it is added, like groups and images below.
                screenData.commit();
                layoutData.addScreenData(screenData);
            }
        }
    }

    private static void parseCpus(final Element layout, final LayoutData layoutData) {
        for (Element cpus : getChildren(layout, LayoutData.FIELD_CPUS)) {
            for (Element cpuId : getChildren(cpus, CPU_ID)) {
                // An empty CpuId element gives null and is skipped.
                final String value = getText(cpuId);
                if (value != null) {
                    // For example, "12" adds id 12; non-numeric text throws NumberFormatException
                    // out of deserialize.
                    layoutData.addCpuId(Integer.parseInt(value));
                }
            }
        }
    }

    private static void parseGroups(final Element layout, final LayoutData layoutData) {
        for (Element groups : getChildren(layout, LayoutData.FIELD_GROUPS)) {
            for (Element element : getChildren(groups, GroupData.NAME)) {
                final GroupData groupData = new GroupData();
                parseRect(element, groupData);

                // Only attributes that are present and parse go into the map; a bad value falls
                // back to the font default.
                final Map<TextAttribute, Object> attributes = new HashMap<>();
                final List<Element> textAttributes = getChildren(element, GroupData.FIELD_TEXTATTRIBUTES);
                if (!textAttributes.isEmpty()) {
                    // Only the first TextAttributes element of a group is read.
                    final Element attrs = textAttributes.get(0);
                    for (Map.Entry<TextAttribute, String> key : TEXT_ATTRIBUTE_TO_XML_KEY.entrySet()) {
                        if (!attrs.hasAttribute(key.getValue())) {
                            continue;
                        }
                        final String value = attrs.getAttribute(key.getValue());
                        try {
                            // FAMILY stays a String and UNDERLINE becomes an Integer. Every other
                            // key in the table (size, bold, italic) is read as a Float, e.g.
                            // size="12" gives 12.0f.
                            if (TextAttribute.FAMILY.equals(key.getKey())) {
                                attributes.put(key.getKey(), value);
                            } else if (TextAttribute.UNDERLINE.equals(key.getKey())) {
                                // Integer.valueOf rejects decimal text such as "0.0"; that
                                // attribute is then left out of the map.
                                attributes.put(key.getKey(), Integer.valueOf(value));
                            } else {
                                attributes.put(key.getKey(), Float.valueOf(value));
                            }
                        } catch (NumberFormatException ex) {
                            // ignore
                        }
                    }
                }
                // Always set, possibly to an empty map, so it replaces whatever attributes a new
                // GroupData held.
                groupData.setTextAttributes(attributes);

                final String foreground = getValue(element, GroupData.FIELD_FGCOLOR);
                if (foreground != null) {
                    try {
                        // With hasAlpha true the top byte becomes alpha, e.g. -65536 gives opaque
                        // red. Text outside the int range fails parseInt and keeps the default
                        // colour.
                        groupData.setForeground(new Color(Integer.parseInt(foreground), true));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
                final String background = getValue(element, GroupData.FIELD_BGCOLOR);
                if (background != null) {
                    try {
                        groupData.setBackground(new Color(Integer.parseInt(background), true));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
                final String title = getValue(element, GroupData.FIELD_TITLE);
                if (title != null) {
                    // An empty title element reads as null, so the group keeps its default title.
                    groupData.setTitle(title);
                }
                final String titleHighlighted = getValue(element, GroupData.FIELD_TITLE_HIGHLIGHTED);
                if (titleHighlighted != null) {
                    // Any text other than true (in any letter case) gives false.
                    groupData.setTitleHighlighted(Boolean.parseBoolean(titleHighlighted));
                }

                groupData.commit();
                layoutData.addGroupData(groupData);
            }
        }
    }

    private static void parseImages(final Element layout, final LayoutData layoutData) {
        for (Element images : getChildren(layout, LayoutData.FIELD_IMAGES)) {
            for (Element element : getChildren(images, ImageUIData.NAME)) {
                final ImageUIData imageData = new ImageUIData();
                parseRect(element, imageData);

                // An empty Image element gives null, and the entry is added without an image.
                final String encodedImage = getValue(element, ImageUIData.FIELD_IMAGE);
                if (encodedImage != null) {
                    try {
                        // ImageIO.read gives null for bytes no reader knows; the entry then has
                        // no image.
                        imageData.setImage(ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(encodedImage))));
                    } catch (IOException | IllegalArgumentException ex) {
                        LOG.log(Level.WARNING, null, ex);
                    }
                }

                imageData.commit();
                layoutData.addImageData(imageData);
            }
        }
    }

    /**
     * Sets the rectangle (all four values required) and the z-index (optional) of an entry.
     */
    private static void parseRect(final Element element, final AbstractUIData data) {
        final List<Element> rects = getChildren(element, AbstractUIData.FIELD_RECT);
        if (!rects.isEmpty()) {
            final Element rect = rects.get(0);
            // A missing attribute reads as an empty string, which makes parseInt throw
            // NumberFormatException. This is not caught here.
            data.setRect(Integer.parseInt(rect.getAttribute("x")), Integer.parseInt(rect.getAttribute("y")),
                    Integer.parseInt(rect.getAttribute("width")), Integer.parseInt(rect.getAttribute("height")));
        }
        final String zIndex = getValue(element, AbstractUIData.FIELD_ZINDEX);
        if (zIndex != null) {
            // A missing or empty ZIndex element leaves the default z-index.
            data.setZIndex(Integer.parseInt(zIndex));
        }
    }

    private static List<Element> getChildren(final Element parent, final String tag) {
        final List<Element> children = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            // Only direct element children whose name matches are taken; text, whitespace and
            // deeper descendants are skipped. This is why the same tag, such as Rect, can be
            // looked up safely under each parent.
            if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /**
     * Text of the first direct child with this tag, or null when there is none or it is empty.
     */
    private static String getValue(final Element parent, final String tag) {
        final List<Element> children = getChildren(parent, tag);
        return children.isEmpty() ? null : getText(children.get(0));
    }

    private static String getText(final Element element) {
        final String text = element.getTextContent();
        // getTextContent joins the text of all descendants. Only an empty string maps to null, and
        // whitespace is returned unchanged.
        return text == null || text.isEmpty() ? null : text;
    }
}
