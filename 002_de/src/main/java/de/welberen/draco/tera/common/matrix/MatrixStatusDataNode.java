/*
 * Shows seven matrix health readings (a temperature, four power supplies and two fans) as
 * read-only text rows in a NetBeans property sheet, each drawn in a status color. The node builds
 * one property per fixed key. Each property computes its display text once in its constructor from
 * the status data through MatrixStatusTransformerUtility. Each property also hands out a fresh
 * editor that re-reads the same data to pick a color. The key string is the only link between a
 * property and its editor, so both switches must handle the same keys.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.tera.datamodel.datacontainer.MatrixStatusData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.UIManager;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

/**
 * BeanNode subclass whose property sheet is built entirely in createProperties instead of from the
 * bean's introspected getters.
 */
public class MatrixStatusDataNode extends BeanNode<MatrixStatusData> {

    /**
     * Creates a new instance of {@link MatrixStatusDataNode}.
     * @param bean the {@link MatrixStatusData}.
     * @throws IntrospectionException if an error occurred.
     */
    public MatrixStatusDataNode(MatrixStatusData bean) throws IntrospectionException {
        super(bean);
    }

    /**
     * Creates all properties.
     * @param data the MatrixStatusData.
     * @param info the BeanInfo.
     */
    @Override
    protected void createProperties(MatrixStatusData data, BeanInfo info) {
        // The superclass version is not called, so introspected bean properties are not added;
        // only the set built here ends up in the sheet.
        Sheet sets = getSheet();
        // prepare the array list for properties
        final ArrayList<Node.Property> p = new ArrayList<>();
        // The order of these adds is the order of the properties within the set; each key selects
        // the label, text and color rule further down.
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_TEMP, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU1, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU2, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU3, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU4, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_FAN1, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_FAN2, data));
        // transform the array list in a simple array
        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        // set the properties
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        // The set name is a fixed internal key, while the display name and tooltip both come from
        // the localized bundle text.
        propertySet.setName("MatrixStatusProperties");
        propertySet.setDisplayName(Bundle.MatrixStatusDataNode_name());
        propertySet.setShortDescription(Bundle.MatrixStatusDataNode_name());
        propertySet.put(property);
        // Sheet.put replaces an existing set with the same name, so calling this again does not
        // duplicate the rows.
        sets.put(propertySet);
    }

    /**
     * Create the MatrixStatusPropertySupport class.
     */
    private final static class MatrixStatusPropertySupport extends PropertySupport<String> {

        /**
         * These keys only select the label, value text and color rule; the constructor replaces
         * the property name with localized text, so they are not used as names.
         */
        public static final String PROPERTY_TEMP = "MatrixStatusPropertySupport.Temp";
        public static final String PROPERTY_PSU1 = "MatrixStatusPropertySupport.Psu1";
        public static final String PROPERTY_PSU2 = "MatrixStatusPropertySupport.Psu2";
        public static final String PROPERTY_PSU3 = "MatrixStatusPropertySupport.Psu3";
        public static final String PROPERTY_PSU4 = "MatrixStatusPropertySupport.Psu4";
        public static final String PROPERTY_FAN1 = "MatrixStatusPropertySupport.Fan1";
        public static final String PROPERTY_FAN2 = "MatrixStatusPropertySupport.Fan2";

        /**
         * Computed once at construction, so later changes to the status data are not reflected
         * unless setValue replaces it.
         */
        private String value;
        private final String key;
        private final MatrixStatusData data;

        /**
         * Create the MatrixStatusPropertySupport instance.
         *
         * @param key key of the property
         * @param data data for the status
         */
        MatrixStatusPropertySupport(String key, MatrixStatusData data) {
            // Starts with an empty name and display name, readable but not writable; a key outside
            // the seven constants keeps the empty name and leaves value null.
            super("", String.class, "", "name", true, false);
            this.key = key;
            this.data = data;

            switch (key) {
                case PROPERTY_TEMP:
                    setName(Bundle.StatusTableModel_mindspeed_temp_text());
                    setDisplayName(Bundle.StatusTableModel_mindspeed_temp_text());
                    // Each branch uses one localized label as both the programmatic name and the
                    // display name.
                    value = MatrixStatusTransformerUtility.getMindSpeedTempInfo(data);
                    break;
                case PROPERTY_PSU1:
                    setName(Bundle.StatusTableModel_power1_text());
                    setDisplayName(Bundle.StatusTableModel_power1_text());
                    value = MatrixStatusTransformerUtility.getPower1Info(data);
                    break;
                case PROPERTY_PSU2:
                    setName(Bundle.StatusTableModel_power2_text());
                    setDisplayName(Bundle.StatusTableModel_power2_text());
                    value = MatrixStatusTransformerUtility.getPower2Info(data);
                    break;
                case PROPERTY_PSU3:
                    setName(Bundle.StatusTableModel_power3_text());
                    setDisplayName(Bundle.StatusTableModel_power3_text());
                    value = MatrixStatusTransformerUtility.getPower3Info(data);
                    break;
                case PROPERTY_PSU4:
                    setName(Bundle.StatusTableModel_power4_text());
                    setDisplayName(Bundle.StatusTableModel_power4_text());
                    value = MatrixStatusTransformerUtility.getPower4Info(data);
                    break;
                case PROPERTY_FAN1:
                    setName(Bundle.StatusTableModel_fan1_text());
                    setDisplayName(Bundle.StatusTableModel_fan1_text());
                    value = MatrixStatusTransformerUtility.getFan1Info(data);
                    break;
                case PROPERTY_FAN2:
                    setName(Bundle.StatusTableModel_fan2_text());
                    setDisplayName(Bundle.StatusTableModel_fan2_text());
                    value = MatrixStatusTransformerUtility.getFan2Info(data);
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns the status text as value.
         * @return the status text as value.
         * @throws IllegalAccessException if the property cannot be accessed.
         * @throws InvocationTargetException never thrown here.
         */
        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            return value;
        }

        /**
         * Sets the status text.
         * @param value the new value.
         * @throws IllegalAccessException ignored.
         * @throws IllegalArgumentException ignored.
         * @throws InvocationTargetException ignored.
         */
        @Override
        public void setValue(String value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Only replaces the cached text; the status data and any editor color are not touched.
            this.value = value;
        }

        /**
         * Returns the property editor.
         * @return the property editor.
         */
        @Override
        public PropertyEditor getPropertyEditor() {
            // A new editor on each call, so color state is not shared between properties or calls;
            // it gets the key and data to work out its color itself.
            return new DefaultPropertyEditor(key, data);
        }
    }

    /**
     * The DefaultPropertyEditor class.
     */
    private final static class DefaultPropertyEditor extends PropertyEditorSupport {

        private final String key;
        private final MatrixStatusData data;
        /**
         * Written by setValue and read by paintValue, so a value must be set before painting for
         * the color to match the status.
         */
        private Color color;

        /**
         * Creates a new DefaultPropertyEditor class.
         * @param key the key of the property.
         * @param data the MatrixStatusData.
         */
        DefaultPropertyEditor(String key, MatrixStatusData data) {
            this.key = key;
            this.data = data;
        }

        /**
         * Returns if property editor is paintable.
         * @return always true.
         */
        @Override
        public boolean isPaintable() {
            // Returning true makes the property sheet call paintValue instead of drawing the text
            // itself.
            return true;
        }

        /**
         * Sets the color of the property and sets the value
         * @param value the value to set.
         */
        @Override
        public void setValue(Object value) {
            // Reset first, so a temperature that is not active or a power supply that is not
            // available keeps this disabled color; the fan cases overwrite it on every call.
            color = UIManager.getColor("nimbusDisabledText");
            switch (key) {
                case MatrixStatusPropertySupport.PROPERTY_TEMP:
                    if (data.isMindspeedActive()) {
                        // Healthy means no temperature alert; an active sensor with an alert gets
                        // the error color.
                        setForeground(!data.hasTemperatureAlert());
                    }
                    break;
                case MatrixStatusPropertySupport.PROPERTY_PSU1:
                    if (data.isPower1Available()) {
                        // A supply counts as healthy only when it reports OK and no error, so OK
                        // true together with an error still gives the error color.
                        setForeground(data.isPower1Ok() && !data.hasPower1Error());
                    }
                    break;
                case MatrixStatusPropertySupport.PROPERTY_PSU2:
                    if (data.isPower2Available()) {
                        setForeground(data.isPower2Ok() && !data.hasPower2Error());
                    }
                    break;
                case MatrixStatusPropertySupport.PROPERTY_PSU3:
                    if (data.isPower3Available()) {
                        setForeground(data.isPower3Ok() && !data.hasPower3Error());
                    }
                    break;
                case MatrixStatusPropertySupport.PROPERTY_PSU4:
                    if (data.isPower4Available()) {
                        setForeground(data.isPower4Ok() && !data.hasPower4Error());
                    }
                    break;
                case MatrixStatusPropertySupport.PROPERTY_FAN1:
                    // Fans have no availability check, so their color reflects OK and error flags
                    // directly.
                    setForeground(data.isFan1Ok() && !data.hasFan1Error());
                    break;
                case MatrixStatusPropertySupport.PROPERTY_FAN2:
                    setForeground(data.isFan2Ok() && !data.hasFan2Error());
                    break;
                default:
                    break;
            }
            // Stored after the color is updated, so a repaint triggered by this change uses the
            // matching color.
            super.setValue(value);
        }

        /**
         * Sets the foreground.
         * @param ok true if status is ok, false otherwise.
         */
        public void setForeground(boolean ok) {
            // OK uses a brighter variant of FullAccessColor and anything else uses
            // MatrixErrorColor; both are looked up in UIManager on each call, so the look and feel
            // must define these keys.
            color = ok ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("MatrixErrorColor");
        }

        /**
         * Paint the value.
         * @param g the graphics object.
         * @param box the rectangle to paint in.
         */
        @Override
        public void paintValue(Graphics g, Rectangle box) {
            // For a Graphics that is not a Graphics2D, nothing is painted.
            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(color);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The text starts at the box's left edge with its baseline a fixed 15 pixels below
                // the box top, not derived from font metrics or box height.
                g2.drawString(getAsText(), box.x, box.y + 15);
            }
        }
    }
}
