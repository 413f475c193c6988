/*
 * Edits an extender's on-screen display settings: three status flags, a timeout, column and row
 * offsets and a preset position, plus a scaled preview of where the display box lands. updateForm
 * copies the extender's OsdData into the components and decides which of them are enabled. The
 * Updater listener writes user edits back into OsdData and keeps the column, row, position combo
 * and preview in step. Every write happens on the TeraRequestProcessor thread, with the OsdData
 * threshold switched to the UI-local-changes value for the duration of that write.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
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

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

final class ExtenderOsdDataFormPanel extends AbstractDefinitionFormPanel<ExtenderData> {

    /**
     * Key of the position combo box, matched both when the component is created and when its
     * change events arrive.
     */
    private static final String OSDDATA_OSDPOSITION = "OsdData.OsdPosition";

    /**
     * Column and row value the preview treats as "center on this axis" instead of an offset; it is
     * also passed to both spinners next to 127.
     */
    private static final int CENTERED_VALUE = -128;

    private PreviewPanel previewPanel;

    /**
     * While false, removeNotify skips the superclass call, so removing the panel from its
     * container does not run the base detach logic.
     */
    private boolean removable = true;

    public ExtenderOsdDataFormPanel(final TeraConfigDataModel model, final ObjectReference<ExtenderData> objectReference, final LookupModifiable lm) {
        // OsdData.OsdPosition gets a component in initForm but is not in this key list, while
        // ExtenderData.Status.Active is listed but gets no component here.
        super(NbBundle.getBundle(OsdData.class), model, objectReference, lm,
                "ExtenderData.Status.Active", //NOI18N
                "OsdData.Status.Active", //NOI18N
                "OsdData.Status.Update", //NOI18N
                "OsdData.Status.Select", //NOI18N
                "OsdData.Row", //NOI18N
                "OsdData.Col", //NOI18N
                "OsdData.Timeout" //NOI18N
        );

        setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel<CheckBox> cpc;

        // Each checkbox is created disabled and with its info marker hidden; updateForm enables it
        // once it knows the data model and the extender.
        addComponent(cpc = ComponentFactory.createCkbComponent(getBundle(), "OsdData.Status.Active", 190)); //NOI18N
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.getComponent().setEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(true);

        addComponent(cpc = ComponentFactory.createCkbComponent(getBundle(), "OsdData.Status.Update", 190)); //NOI18N
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.getComponent().setEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(true);

        addComponent(cpc = ComponentFactory.createCkbComponent(getBundle(), "OsdData.Status.Select", 190)); //NOI18N
        cpc.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpc.getComponent().setEnabled(false);
        cpc.setInfoVisible(false);
        cpc.setToolTipEnabled(true);

        ComponentPanel<TextField> cp;

        addComponent(cp = ComponentFactory.createTfComponent(getBundle(), "OsdData.Timeout", 190, 120)); //NOI18N
        // The document rejects text outside 0 to 999, so the timeout field only holds numbers in
        // that range.
        cp.getComponent().setDocument(new NumberRangeDocument(0, 999));
        cp.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cp.setInfoVisible(false);
        cp.setToolTipEnabled(true);

        ComponentPanel<NumberSpinner> cps;

        // Column spinner, created with 3 and row spinner with -2; CENTERED_VALUE and 127 are
        // passed as the outer values, keeping the centering marker selectable.
        addComponent(cps = ComponentFactory.createSpinnerComponent(getBundle(), "OsdData.Col", 3, CENTERED_VALUE, 127, 1, 190, 120));
        cps.setInfoVisible(false);
        cps.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cps.setToolTipEnabled(true);

        addComponent(cps = ComponentFactory.createSpinnerComponent(getBundle(), "OsdData.Row", -2, CENTERED_VALUE, 127, 1, 190, 120));
        cps.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cps.setInfoVisible(false);
        cps.setToolTipEnabled(true);

        ComponentPanel<ComboBox<TeraConstants.OsdPosition>> cpOsdPosition;
        // Offers every OsdPosition constant and starts disabled like the other inputs.
        addComponent(cpOsdPosition = ComponentFactory.createComboBoxComponent(getBundle(), OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.values(), 190, 120));
        cpOsdPosition.getLabel().putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpOsdPosition.getComponent().setEnabled(false);
        cpOsdPosition.setInfoVisible(false);
        cpOsdPosition.setToolTipEnabled(true);

        // The preview sits in the WEST slot of a BorderLayout wrapper, so it keeps its preferred
        // 384 pixel width instead of stretching across the vertical form; the empty border adds 15
        // pixels above and 9 to the left.
        previewPanel = new PreviewPanel();
        final JPanel outerPreviewPanel = new JPanel(new BorderLayout());
        outerPreviewPanel.setBorder(BorderFactory.createEmptyBorder(15, 9, 0, 0));
        outerPreviewPanel.add(previewPanel, BorderLayout.WEST);
        addComponent(outerPreviewPanel);

        // Routes the form's data change events to the Updater, which writes them into the
        // extender's OsdData.
        addDataChangeListener(new Updater());
    }

    public void setRemovable(final boolean removable) {
        this.removable = removable;
    }

    @Override
    public void removeNotify() {
        // only detach when the panel is marked as removable
        if (removable) {
            super.removeNotify();
        }
    }

    @Override
    protected LayoutManager createFormLayoutManager() {
        return new VerticalLayout(4);
    }

    @Override
    protected void updateForm() {
        // With no extender, every input is disabled and reset to fixed defaults: flags false, row
        // and column 0, timeout 1000, position TOPRIGHT. The preview is left where it was.
        final ExtenderData extenderData = getObject();
        if (null == extenderData) {
            setEnabled("OsdData.Status.Active", false);
            setEnabled("OsdData.Status.Update", false);
            setEnabled("OsdData.Status.Select", false);
            setEnabled("OsdData.Row", false);
            setEnabled("OsdData.Col", false);
            setEnabled("OsdData.Timeout", false);
            setEnabled(OSDDATA_OSDPOSITION, false);
            update("OsdData.Status.Active", Boolean.FALSE);
            update("OsdData.Status.Update", Boolean.FALSE);
            update("OsdData.Status.Select", Boolean.FALSE);
            update("OsdData.Row", 0);
            update("OsdData.Col", 0);
            update("OsdData.Timeout", 1000);
            update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.TOPRIGHT);
        } else {
            // On a SwitchDataModel, the inputs are enabled only when a ConfigModeFeature is in the
            // lookup, that feature is enabled, and the form is not force-disabled. A missing
            // feature disables them all. For other models, only a fixed-port extender disables
            // them.
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                final boolean isConfigModeEnabled = configModeFeature != null
                        && configModeFeature.isEnabled()
                        && !isForceDisabled();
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

            // The preview and the position combo are fed the same column and row, so the combo
            // shows whichever position valueOf maps that pair to.
            final int x = extenderData.getExtenderOsdData().getCol();
            final int y = extenderData.getExtenderOsdData().getRow();
            previewPanel.setX(x);
            previewPanel.setY(y);
            update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.valueOf(x, y));
        }
    }

    /**
     * Turns component edits into OsdData writes and keeps the dependent components (the preview,
     * the position combo, and the row and column spinners) consistent with each write.
     */
    private final class Updater implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events with this name are ignored; only the OsdData keys handled in update are
            // written.
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }
            // Off the request processor thread, the event is posted to it and handled later. On
            // that thread it is handled at once. Either way, every OsdData write from this
            // listener runs on the processor thread.
            if (!TeraRequestProcessor.getDefault(ExtenderOsdDataFormPanel.this.getLookupModifiable()).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(ExtenderOsdDataFormPanel.this.getLookupModifiable()).post(new Runnable() {

                    @Override
                    public void run() {
                        update(evt);
                    }

                });
            } else {
                update(evt);
            }
        }

        /**
         * Does nothing while no extender is set. Otherwise it dispatches on the property name;
         * unknown names only swap the threshold and restore it.
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != ExtenderOsdDataFormPanel.this.getObject()) {
                final OsdData osdData = ExtenderOsdDataFormPanel.this.getObject().getExtenderOsdData();
                // The old threshold is saved so that the setters below run under
                // THRESHOLD_UI_LOCAL_CHANGES, and it is put back after the branch.
                final Threshold oldThreshold = osdData.getThreshold();
                osdData.setThreshold(OsdData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("OsdData.Row".equals(evt.getPropertyName())) { //NOI18N
                    // A null result from getInteger leaves the stored row, the preview and the
                    // combo unchanged.
                    final Integer row = getInteger(evt.getNewValue().toString());
                    if (row != null) {
                        osdData.setRow(row);
                        previewPanel.setY(row);
                        final int x = osdData.getCol();
                        TeraConstants.OsdPosition.valueOf(x, row);
                        // The combo is recomputed from the stored column and the new row, e.g. a
                        // row edit while the column is 3 evaluates valueOf(3, row).
                        ExtenderOsdDataFormPanel.this.update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.valueOf(x, row));
                    }
                } else if ("OsdData.Col".equals(evt.getPropertyName())) { //NOI18N
                    final Integer col = getInteger(evt.getNewValue().toString());
                    if (col != null) {
                        osdData.setCol(col);
                        previewPanel.setX(col);
                        final int y = osdData.getRow();
                        TeraConstants.OsdPosition.valueOf(y, col);
                        // Uses the new column with the stored row, keeping argument order (x, y)
                        // the same as in updateForm.
                        ExtenderOsdDataFormPanel.this.update(OSDDATA_OSDPOSITION, TeraConstants.OsdPosition.valueOf(col, y));
                    }
                } else if ("OsdData.Timeout".equals(evt.getPropertyName())) {
                    final Integer timeout = getInteger(evt.getNewValue().toString());
                    if (timeout != null) {
                        osdData.setTimeout(getInteger(evt.getNewValue().toString()));
                    }
                } else if ("OsdData.Status.Active".equals(evt.getPropertyName())) {
                    // A value other than Boolean.TRUE counts as off. Switching Active off also
                    // clears the Update flag in the data, while switching it on leaves Update as
                    // it was.
                    final boolean active = Boolean.TRUE.equals(evt.getNewValue());
                    if (!active) {
                        osdData.setStatusUpdate(false);
                    }
                    osdData.setStatusActive(active);
                } else if ("OsdData.Status.Update".equals(evt.getPropertyName())) {
                    osdData.setStatusUpdate(Boolean.TRUE.equals(evt.getNewValue()));
                } else if ("OsdData.Status.Select".equals(evt.getPropertyName())) {
                    osdData.setStatusSelect(Boolean.TRUE.equals(evt.getNewValue()));
                } else if (OSDDATA_OSDPOSITION.equals(evt.getPropertyName())) {
                    // The combo value is converted back by name through toString. CUSTOM changes
                    // nothing, while any other preset writes its x and y into OsdData, moves the
                    // preview and sets both spinners.
                    final TeraConstants.OsdPosition osdPosition = TeraConstants.OsdPosition.valueOf(evt.getNewValue().toString());
                    if (TeraConstants.OsdPosition.CUSTOM != osdPosition) {
                        osdData.setCol(osdPosition.getX());
                        osdData.setRow(osdPosition.getY());
                        previewPanel.setX(osdPosition.getX());
                        previewPanel.setY(osdPosition.getY());
                        ExtenderOsdDataFormPanel.this.update("OsdData.Col", osdPosition.getX());
                        ExtenderOsdDataFormPanel.this.update("OsdData.Row", osdPosition.getY());
                    }
                }
                // Restored after every branch, including names that matched nothing.
                osdData.setThreshold(oldThreshold);
            }
        }

    }

    private static final class PreviewPanel extends JPanel implements InputComponent {

        private static final int SCREEN_WIDTH = 384;
        private static final int SCREEN_HEIGHT = 216;
        private static final int OSD_WIDTH = 60;
        private static final int OSD_HEIGHT = 15;
        private static final Color BG_COLOR = new Color(197, 255, 255);
        private static final String PROP_X = "ExtenderOsdDataFormPanel.PreviewPanel.x";
        private static final String PROP_Y = "ExtenderOsdDataFormPanel.PreviewPanel.y";

        private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
        private int x;
        private int y;

        public PreviewPanel() {
            pcs.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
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
            final int oldValue = this.x;
            this.x = x;
            pcs.firePropertyChange(PROP_X, oldValue, x);
        }

        public void setY(final int y) {
            final int oldValue = this.y;
            this.y = y;
            pcs.firePropertyChange(PROP_Y, oldValue, y);
        }

        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            final Font orgFont = getFont();
            g2.setFont(getFont().deriveFont(16.0f));
            g2.setColor(Color.LIGHT_GRAY);
            // The screen caption is drawn at 16 points, and the original font is restored before
            // the box label is drawn.
            g2.drawString(NbBundle.getMessage(ExtenderOsdDataFormPanel.class, "ExtenderOsdDataFormPanel.screen.info"), 84, 115);
            g2.setFont(orgFont);

            // One unit is 2 pixels. Positive values measure from the left or top edge. Negative
            // values place the box's far edge that far from the right or bottom edge.
            // CENTERED_VALUE centers the box. Examples: x=10 gives 20; x=-10 gives 384-20-60=304;
            // x=-128 gives 192-30=162; y=-2 gives 216-4-15=197.
            int xPos, yPos;
            if (x == CENTERED_VALUE) {
                xPos = SCREEN_WIDTH / 2 - OSD_WIDTH / 2;
            } else if (x < 0) {
                xPos = SCREEN_WIDTH + 2 * x - OSD_WIDTH;
            } else {
                xPos = 2 * x;
            }
            if (y == CENTERED_VALUE) {
                yPos = SCREEN_HEIGHT / 2 - OSD_HEIGHT / 2;
            } else if (y < 0) {
                yPos = SCREEN_HEIGHT + 2 * y - OSD_HEIGHT;
            } else {
                yPos = 2 * y;
            }
            // Only y is clamped to 0 through 201, e.g. y=127 maps to 254 and becomes 201, and
            // y=-127 maps to -53 and becomes 0. For x from -127 to 127 the box already falls
            // within 0 through 322.
            if (yPos < 0) {
                yPos = 0;
            } else if (yPos > SCREEN_HEIGHT - OSD_HEIGHT) {
                yPos = SCREEN_HEIGHT - OSD_HEIGHT;
            }
            g2.setColor(Color.GRAY);
            g2.fillRect(xPos, yPos, OSD_WIDTH, OSD_HEIGHT);
            g2.setColor(Color.WHITE);
            g2.drawString(NbBundle.getMessage(ExtenderOsdDataFormPanel.class, "ExtenderOsdDataFormPanel.screen.osd"), xPos + 4, yPos + 12);
        }

        /**
         * Not usable through the InputComponent interface: both methods throw, and the panel is
         * driven only by setX and setY.
         */
        @Override
        public void setValue(Object o) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Object getValue() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

}
