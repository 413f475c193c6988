/*
 * Edits the on-screen-display settings of an extender: three status checkboxes, a timeout field,
 * column and row spinners, a position combo box and a scaled preview of where the OSD box lands.
 * updateForm() copies the extender's OsdData into the components and decides which of them are
 * enabled. Updater listens for data changes from the form and writes them back into OsdData on the
 * request-processor thread, with the data's threshold switched to THRESHOLD_UI_LOCAL_CHANGES for
 * the duration. Column, row, position combo and preview are kept in step both ways: a new column
 * or row recomputes the position via OsdPosition.valueOf(x, y), and picking any position other
 * than CUSTOM writes its x and y into the data, the spinners and the preview.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.NumberSpinner;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.InputComponent;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.OsdData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

final class ExtenderOsdDataFormPanel extends AbstractDefinitionFormPanel<ExtenderData> {
    private static final String OSDDATA_OSDPOSITION = "OsdData.OsdPosition";
    /**
     * A column or row equal to this value is drawn centred by the preview; it is also the
     * spinners' minimum, so the lowest spinner value means centred.
     */
    private static final int CENTERED_VALUE = -128;
    private PreviewPanel previewPanel;
    /**
     * Default true; when false, removeNotify() skips the superclass call.
     */
    private boolean removeable = true;

    public ExtenderOsdDataFormPanel(final TeraConfigDataModel model, final ObjectReference<ExtenderData> objectReference, final LookupModifiable lm) {
        super(NbBundle.getBundle(OsdData.class), model, objectReference, lm, "ExtenderData.Status.Active", "OsdData.Status.Active", "OsdData.Status.Update", "OsdData.Status.Select", "OsdData.Row", "OsdData.Col", "OsdData.Timeout");
        setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel<CheckBox> cpc;
        // Each checkbox starts disabled; updateForm() decides later whether it is enabled.
        addComponent(cpc = ComponentFactory.createCkbComponent(getBundle(), "OsdData.Status.Active", 190));
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.getComponent().setEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(true);

        addComponent(cpc = ComponentFactory.createCkbComponent(getBundle(), "OsdData.Status.Update", 190));
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.getComponent().setEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(true);

        addComponent(cpc = ComponentFactory.createCkbComponent(getBundle(), "OsdData.Status.Select", 190));
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.getComponent().setEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(true);

        ComponentPanel<TextField> cp;
        addComponent(cp = ComponentFactory.createTfComponent(getBundle(), "OsdData.Timeout", 190, 120));
        // The timeout text only accepts numbers from 0 to 999.
        cp.getComponent().setDocument(new NumberRangeDocument(0, 999));
        cp.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cp.setInfoVisible(false);
        cp.setToolTipEnabled(true);

        ComponentPanel<NumberSpinner> cps;
        // Column spinner: starts at 3, ranges from -128 to 127 in steps of 1. The row spinner
        // below uses the same range but starts at -2. In the preview, negative values count from
        // the right or bottom edge.
        addComponent(cps = ComponentFactory.createSpinnerComponent(getBundle(), "OsdData.Col", 3, -128, 127, 1, 190, 120));
        cps.setInfoVisible(false);
        cps.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cps.setToolTipEnabled(true);

        addComponent(cps = ComponentFactory.createSpinnerComponent(getBundle(), "OsdData.Row", -2, -128, 127, 1, 190, 120));
        cps.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cps.setInfoVisible(false);
        cps.setToolTipEnabled(true);

        ComponentPanel<ComboBox> cpcmb;
        addComponent(cpcmb = ComponentFactory.createComboBoxComponent(getBundle(), OSDDATA_OSDPOSITION, 190, 120));
        cpcmb.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // Starts disabled like the checkboxes; updateForm() enables it together with the other
        // fields.
        cpcmb.getComponent().setEnabled(false);
        cpcmb.setInfoVisible(false);
        cpcmb.setToolTipEnabled(true);

        // Offers every OsdPosition constant in declaration order; the renderer shows each through
        // its Nameable name.
        final List<TeraConstants.OsdPosition> osdPositions = new ArrayList<>(Arrays.asList(TeraConstants.OsdPosition.values()));
        cpcmb.getComponent().setModel(new DefaultComboBoxModel<>(osdPositions.toArray(new TeraConstants.OsdPosition[osdPositions.size()])));
        final ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpcmb.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpcmb.getComponent().setRenderer(renderer);

        previewPanel = new PreviewPanel();
        final JPanel outerPreviewPanel = new JPanel(new BorderLayout());
        outerPreviewPanel.setBorder(BorderFactory.createEmptyBorder(15, 9, 0, 0));
        outerPreviewPanel.add(previewPanel, BorderLayout.WEST);
        addComponent(outerPreviewPanel);

        // Registered after every component exists, since Updater writes to previewPanel and to the
        // form fields.
        addDataChangeListener(new Updater());
    }

    /**
     * Passing false makes removeNotify() a no-op, so detaching the panel skips the superclass's
     * removeNotify handling.
     */
    public void setRemovable(final boolean removeable) {
        this.removeable = removeable;
    }

    @Override
    public void removeNotify() {
        if (removeable) {
            super.removeNotify();
        }
    }

    @Override
    protected LayoutManager createFormLayoutManager() {
        return new VerticalLayout(4);
    }

    @Override
    protected void updateForm() {
        // With no extender, every field is disabled and reset to fixed defaults, with the position
        // combo set to TOPRIGHT.
        final ExtenderData extenderData = getObject();
        if (null == extenderData) {
            setEnabled("OsdData.Status.Active", false);
            setEnabled("OsdData.Status.Update", false);
            setEnabled("OsdData.Status.Select", false);
            setEnabled("OsdData.Row", false);
            setEnabled("OsdData.Col", false);
            setEnabled("OsdData.Timeout", false);
            setEnabled(OSDDATA_OSDPOSITION, false);

            update("OsdData.Status.Active", false);
            update("OsdData.Status.Update", false);
            update("OsdData.Status.Select", false);
            update("OsdData.Row", 0);
            update("OsdData.Col", 0);
            update("OsdData.Timeout", 1000);
            update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.TOPRIGHT);
        } else {
            // For a switch data model, fields are editable only when a ConfigModeFeature is in the
            // lookup, it is enabled, and the form is not force-disabled. For any other model, they
            // are editable only when the extender is not fixed-port.
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                final boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();

                setEnabled("OsdData.Status.Active", isConfigModeEnabled);
                setEnabled("OsdData.Status.Update", isConfigModeEnabled);
                setEnabled("OsdData.Status.Select", isConfigModeEnabled);
                setEnabled("OsdData.Row", isConfigModeEnabled);
                setEnabled("OsdData.Col", isConfigModeEnabled);
                setEnabled("OsdData.Timeout", isConfigModeEnabled);
                setEnabled(OSDDATA_OSDPOSITION, isConfigModeEnabled);
            } else {
                setEnabled("OsdData.Status.Active", !extenderData.isStatusFixPort());
                setEnabled("OsdData.Status.Update", !extenderData.isStatusFixPort());
                setEnabled("OsdData.Status.Select", !extenderData.isStatusFixPort());
                setEnabled("OsdData.Row", !extenderData.isStatusFixPort());
                setEnabled("OsdData.Col", !extenderData.isStatusFixPort());
                setEnabled("OsdData.Timeout", !extenderData.isStatusFixPort());
                setEnabled(OSDDATA_OSDPOSITION, !extenderData.isStatusFixPort());
            }
            update("OsdData.Status.Active", extenderData.getExtenderOsdData().isStatusActive());
            update("OsdData.Status.Update", extenderData.getExtenderOsdData().isStatusUpdate());
            update("OsdData.Status.Select", extenderData.getExtenderOsdData().isStatusSelect());
            update("OsdData.Row", extenderData.getExtenderOsdData().getRow());
            update("OsdData.Col", extenderData.getExtenderOsdData().getCol());
            update("OsdData.Timeout", extenderData.getExtenderOsdData().getTimeout());

            // Column is the horizontal value x and row the vertical value y; both feed the preview
            // and the derived position shown in the combo.
            int x = extenderData.getExtenderOsdData().getCol();
            int y = extenderData.getExtenderOsdData().getRow();
            previewPanel.setX(x);
            previewPanel.setY(y);
            update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.valueOf(x, y));
        }
    }

    /**
     * Draws a 384 x 216 screen, a fifth of the 1920 x 1080 named in its caption, with a 60 x 15
     * box at the OSD's column and row, where each column or row unit moves the box by 2 pixels.
     */
    private static final class PreviewPanel extends JPanel implements InputComponent {
        private static final int SCREEN_WIDTH = 384;
        private static final int SCREEN_HEIGHT = 216;
        private static final int OSD_WIDTH = 60;
        private static final int OSD_HEIGHT = 15;

        private static final Color BG_COLOR = new Color(197, 255, 255);

        private static final String PROP_X = "ExtenderOsdDataFormPanel.PreviewPanel.x";
        private static final String PROP_Y = "ExtenderOsdDataFormPanel.PreviewPanel.y";

        /**
         * The listener only repaints. PropertyChangeSupport fires nothing when the old and new
         * values are equal, so setting an unchanged x or y causes no repaint.
         */
        private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

        /**
         * OSD column and row values as set through setX and setY, not the component's own
         * location.
         */
        private int x;
        private int y;

        public PreviewPanel() {
            pcs.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    repaint();
                }
            });
            setPreferredSize(new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT));
            setMaximumSize(new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT));
            setOpaque(true);
            setBackground(BG_COLOR);
            setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }

        public void setX(final int x) {
            int oldValue = this.x;
            this.x = x;
            pcs.firePropertyChange(PROP_X, oldValue, x);

        }

        public void setY(final int y) {
            int oldValue = this.y;
            this.y = y;
            pcs.firePropertyChange(PROP_Y, oldValue, y);
        }

        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);

            final Graphics2D g2 = (Graphics2D) g;
            final Font orgFont = getFont();
            g2.setFont(getFont().deriveFont(16f));
            g2.setColor(Color.LIGHT_GRAY);
            g2.drawString("Example Preview: 1920 x 1080", 84, 115);
            g2.setFont(orgFont);

            int xPos;
            int yPos;

            // Worked examples for x: -128 gives 192 - 30 = 162 (centred); -5 gives 384 - 10 - 60 =
            // 314, leaving the box 10 pixels from the right edge; 10 gives 20.
            if (x == CENTERED_VALUE) {
                xPos = (SCREEN_WIDTH / 2) - (OSD_WIDTH / 2);
            } else if (x < 0) {
                xPos = (SCREEN_WIDTH + 2 * x) - OSD_WIDTH;
            } else {
                xPos = 2 * x;
            }

            if (y == CENTERED_VALUE) {
                yPos = (SCREEN_HEIGHT / 2) - (OSD_HEIGHT / 2);
            } else if (y < 0) {
                yPos = (SCREEN_HEIGHT + 2 * y) - OSD_HEIGHT;
            } else {
                yPos = 2 * y;
            }

            // Keeps the box vertically inside the screen: y = 120 would give 240, so it is clamped
            // to 216 - 15 = 201.
            if (yPos < 0) {
                yPos = 0;
            } else if (yPos > SCREEN_HEIGHT - OSD_HEIGHT) {
                yPos = SCREEN_HEIGHT - OSD_HEIGHT;
            }

            g2.setColor(Color.GRAY);
            g2.fillRect(xPos, yPos, OSD_WIDTH, OSD_HEIGHT);
            g2.setColor(Color.WHITE);
            // A text baseline 12 pixels below the box top fits the label inside the 15-pixel-high
            // box.
            g2.drawString("EXT OSD", xPos + 4, yPos + 12);
        }

        @Override
        public void setValue(final Object o) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Object getValue() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Writes form edits back into the extender's OsdData and keeps the linked fields, the position
     * combo and the preview in step.
     */
    private final class Updater implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // "InputComponent.modified" events are ignored here and change no data.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // All OsdData writes run on the request-processor thread; from any other thread the
            // work is posted there instead of running inline.
            if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            if (null != getObject()) {
                OsdData osdData = getObject().getExtenderOsdData();
                // The data's threshold is saved, set to THRESHOLD_UI_LOCAL_CHANGES for the writes
                // below, then restored to the saved value at the end.
                final Threshold oldThreshold = osdData.getThreshold();
                osdData.setThreshold(OsdData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("OsdData.Row".equals(evt.getPropertyName())) {
                    // The new value is parsed from its string form; when getInteger yields null,
                    // the row, the preview and the combo are left unchanged.
                    Integer row = getInteger(evt.getNewValue().toString());
                    if (row != null) {
                        osdData.setRow(row);
                        previewPanel.setY(row);
                        int y = row;
                        int x = osdData.getCol();
                        TeraConstants.OsdPosition.valueOf(x, y);
                        // A new row combined with the stored column may map to a different
                        // position, so the combo is refreshed.
                        ExtenderOsdDataFormPanel.this.update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.valueOf(x, y));
                    }
                } else if ("OsdData.Col".equals(evt.getPropertyName())) {
                    Integer col = getInteger(evt.getNewValue().toString());
                    if (col != null) {
                        osdData.setCol(col);
                        previewPanel.setX(col);
                        int x = col;
                        int y = osdData.getRow();
                        TeraConstants.OsdPosition.valueOf(y, x);
                        // Same as the row case, using the new column with the stored row.
                        ExtenderOsdDataFormPanel.this.update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.valueOf(col, y));
                    }
                } else if ("OsdData.Timeout".equals(evt.getPropertyName())) {
                    Integer timeout = getInteger(evt.getNewValue().toString());
                    if (timeout != null) {
                        osdData.setTimeout(getInteger(evt.getNewValue().toString()));
                    }
                } else if ("OsdData.Status.Active".equals(evt.getPropertyName())) {
                    final boolean active = Boolean.TRUE.equals(evt.getNewValue());
                    // Deactivating also clears the update flag; reactivating does not set it
                    // again.
                    if (!active) {
                        osdData.setStatusUpdate(false);
                    }
                    osdData.setStatusActive(active);
                } else if ("OsdData.Status.Update".equals(evt.getPropertyName())) {
                    osdData.setStatusUpdate(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("OsdData.Status.Select".equals(evt.getPropertyName())) {
                    osdData.setStatusSelect(Boolean.TRUE.equals(evt.getNewValue()));
                } else if (OSDDATA_OSDPOSITION.equals(evt.getPropertyName())) {
                    final TeraConstants.OsdPosition osdPosition = TeraConstants.OsdPosition.valueOf(evt.getNewValue().toString());
                    // CUSTOM leaves the column and row as they are. Any other position pushes its
                    // x and y into the data, the preview and both spinners.
                    if (TeraConstants.OsdPosition.CUSTOM != osdPosition) {
                        osdData.setCol(osdPosition.getX());
                        osdData.setRow(osdPosition.getY());
                        previewPanel.setX(osdPosition.getX());
                        previewPanel.setY(osdPosition.getY());
                        ExtenderOsdDataFormPanel.this.update("OsdData.Col", osdPosition.getX());
                        ExtenderOsdDataFormPanel.this.update("OsdData.Row", osdPosition.getY());
                    }
                }
                // Restores the threshold saved at the start, so later changes from other sources
                // are not tagged as local UI changes.
                osdData.setThreshold(oldThreshold);
            }
        }
    }
}
