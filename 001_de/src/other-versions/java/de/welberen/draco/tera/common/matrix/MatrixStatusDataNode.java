/*
 * Presents a MatrixStatusData as a NetBeans BeanNode whose property sheet holds one set of seven
 * read-only text properties, one per status check. createProperties builds a
 * MatrixStatusPropertySupport for each key, and each one fixes its name and text once through
 * MatrixStatusTransformerUtility. When the sheet asks for an editor, the property returns a new
 * DefaultPropertyEditor holding the same key and data; that editor picks a text color when a value
 * is set and paints the text itself.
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

public class MatrixStatusDataNode extends BeanNode<MatrixStatusData> {

    /**
     * The IntrospectionException is declared because introspecting the bean in the superclass can
     * fail.
     */
    public MatrixStatusDataNode(MatrixStatusData bean) throws IntrospectionException {
        super(bean);
    }

    @Override
    protected void createProperties(final MatrixStatusData data, final BeanInfo beanInfo) {
        final Sheet sets = getSheet();
        final ArrayList<Node.Property> p = new ArrayList<>();

        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_TEMP, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU1, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU2, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU3, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_PSU4, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_FAN1, data));
        p.add(new MatrixStatusPropertySupport(MatrixStatusPropertySupport.PROPERTY_FAN2, data));

        // The list is copied into an array because Sheet.Set.put takes a Node.Property array.
        final Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        // Property Set 1 : Daten
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        // The set name is a fixed internal key, while both display name and description use the
        // Bundle node name.
        propertySet.setName("MatrixStatusProperties");
        propertySet.setDisplayName(Bundle.MatrixStatusDataNode_name());
        propertySet.setShortDescription(Bundle.MatrixStatusDataNode_name());
        propertySet.put(property);
        sets.put(propertySet);
    }

    /**
     * One status line of the sheet, constructed readable and not writable. The constructor starts
     * with an empty name and display name and lets the key switch replace them, so an unknown key
     * leaves the name empty and the value null.
     */
    private static final class MatrixStatusPropertySupport extends PropertySupport<String> {

        /**
         * These keys select which check a property and its editor stand for; both switches compare
         * against these constants.
         */
        public static final String PROPERTY_TEMP = "MatrixStatusPropertySupport.Temp";
        public static final String PROPERTY_PSU1 = "MatrixStatusPropertySupport.Psu1";
        public static final String PROPERTY_PSU2 = "MatrixStatusPropertySupport.Psu2";
        public static final String PROPERTY_PSU3 = "MatrixStatusPropertySupport.Psu3";
        public static final String PROPERTY_PSU4 = "MatrixStatusPropertySupport.Psu4";
        public static final String PROPERTY_FAN1 = "MatrixStatusPropertySupport.Fan1";
        public static final String PROPERTY_FAN2 = "MatrixStatusPropertySupport.Fan2";

        /**
         * Computed once in the constructor, so later changes inside data show up only if setValue
         * replaces the text.
         */
        private String value;
        private final String key;
        private final MatrixStatusData data;

        public MatrixStatusPropertySupport(final String key, final MatrixStatusData data) {
            super("", String.class, "", "name", true, false);
            this.key = key;
            this.data = data;

            switch (key) {
                case MatrixStatusPropertySupport.PROPERTY_TEMP -> {
                    setName(Bundle.StatusTableModel_mindspeed_temp_text());
                    setDisplayName(Bundle.StatusTableModel_mindspeed_temp_text());
                    value = MatrixStatusTransformerUtility.getMindSpeedTempInfo(data);
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU1 -> {
                    setName(Bundle.StatusTableModel_power1_text());
                    setDisplayName(Bundle.StatusTableModel_power1_text());
                    value = MatrixStatusTransformerUtility.getPower1Info(data);
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU2 -> {
                    setName(Bundle.StatusTableModel_power2_text());
                    setDisplayName(Bundle.StatusTableModel_power2_text());
                    value = MatrixStatusTransformerUtility.getPower2Info(data);
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU3 -> {
                    setName(Bundle.StatusTableModel_power3_text());
                    setDisplayName(Bundle.StatusTableModel_power3_text());
                    value = MatrixStatusTransformerUtility.getPower3Info(data);
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU4 -> {
                    setName(Bundle.StatusTableModel_power4_text());
                    setDisplayName(Bundle.StatusTableModel_power4_text());
                    value = MatrixStatusTransformerUtility.getPower4Info(data);
                }
                case MatrixStatusPropertySupport.PROPERTY_FAN1 -> {
                    setName(Bundle.StatusTableModel_fan1_text());
                    setDisplayName(Bundle.StatusTableModel_fan1_text());
                    value = MatrixStatusTransformerUtility.getFan1Info(data);
                }
                case MatrixStatusPropertySupport.PROPERTY_FAN2 -> {
                    setName(Bundle.StatusTableModel_fan2_text());
                    setDisplayName(Bundle.StatusTableModel_fan2_text());
                    value = MatrixStatusTransformerUtility.getFan2Info(data);
                }
            }
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            return value;
        }

        @Override
        public void setValue(String value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            this.value = value;
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // A new editor is made on every call, so no two calls share an editor's color state.
            return new DefaultPropertyEditor(key, data);
        }

    }

    /**
     * Paints a property's text in a color taken from the status flags. color is assigned only
     * through setValue and setForeground, so setValue must run before paintValue for the color to
     * match the data.
     */
    private static final class DefaultPropertyEditor extends PropertyEditorSupport {

        private final String key;
        private final MatrixStatusData data;
        private Color color;

        public DefaultPropertyEditor(String key, MatrixStatusData data) {
            this.key = key;
            this.data = data;
        }

        @Override
        public boolean isPaintable() {
            return true;
        }

        @Override
        public void setValue(Object value) {
            // Each value change resets the color to nimbusDisabledText and then switches on the
            // key, so a check with unknown state keeps this disabled color. The temperature case
            // uses the alert flag to choose ok or error, while the power and fan cases pass true
            // whenever their state is known.
            color = UIManager.getColor("nimbusDisabledText");

            switch (key) {
                case MatrixStatusPropertySupport.PROPERTY_TEMP -> {
                    if (data.isMindspeedActive()) {
                        setForeground(!data.hasTemperatureAlert());
                    }
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU1 -> {
                    if (data.isPower1Available() && (data.isPower1Ok() || data.hasPower1Error())) {
                        setForeground(true);
                    }
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU2 -> {
                    if (data.isPower2Available() && (data.isPower2Ok() || data.hasPower2Error())) {
                        setForeground(true);
                    }
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU3 -> {
                    if (data.isPower3Available() && (data.isPower3Ok() || data.hasPower3Error())) {
                        setForeground(true);
                    }
                }
                case MatrixStatusPropertySupport.PROPERTY_PSU4 -> {
                    if (data.isPower4Available() && (data.isPower4Ok() || data.hasPower4Error())) {
                        setForeground(true);
                    }
                }
                case MatrixStatusPropertySupport.PROPERTY_FAN1 -> {
                    if (data.isFan1Ok() || data.hasFan1Error()) {
                        setForeground(true);
                    }
                }
                case MatrixStatusPropertySupport.PROPERTY_FAN2 -> {
                    if (data.isFan2Ok() || data.hasFan2Error()) {
                        setForeground(true);
                    }
                }
            }

            // The color is set before super.setValue, so listeners notified of the new value
            // already see the matching color.
            super.setValue(value);
        }

        public void setForeground(boolean ok) {
            // true gives a brightened FullAccessColor and false gives MatrixErrorColor, both read
            // from UIManager.
            color = ok ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("MatrixErrorColor");
        }

        @Override
        public void paintValue(Graphics g, Rectangle box) {
            // Only Graphics2D contexts are painted, since the antialiasing hint needs that type;
            // any other Graphics draws nothing.
            if (g instanceof Graphics2D) {
                final Graphics2D g2 = (Graphics2D) g;
                g2.setColor(color);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The text baseline sits 15 pixels below the top of the box, whatever the box
                // height is.
                g2.drawString(getAsText(), box.x, box.y + 15);
            }
        }
    }

}
