/*
 * Shows and edits an extender's type: a read-only text field with the type as text, plus a combo
 * box for choosing a universal type, which replaces the text field when the extender is a
 * universal type. update() reads the ExtenderData from the shared ObjectReference and picks which
 * field shows, whether the combo is enabled and which entry it holds. Picks in the combo reach the
 * nested Updater as data-change events. Updater rewrites the extender's type bits on the
 * TeraRequestProcessor thread. The model's "ExtenderData.Type" property events run update() again,
 * so the form keeps up with type changes made elsewhere.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public class ExtenderTypeFormPanel extends AbstractFormPanel {

    /**
     * Each key names its form field and also serves as its resource-bundle key. Updater acts only
     * on events carrying PROPERTY_UNIVERSAL_TYPE, so renaming it changes which edits are written
     * back.
     */
    private static final String PROPERTY_UNIVERSAL_TYPE = "ExtenderTypeFormPanel.universal.type";
    private final static String PROPERTY_TYPE = "ExtenderTypeFormPanel.type";

    private final ObjectReference<ExtenderData> objectReference;
    private final LookupModifiable lm;

    /**
     * The universal types offered in the combo box, in display order. Each name is read once from
     * ExtenderTypeTransformer's bundle when the enum is initialised. The id is stored but never
     * read in this file.
     */
    private static enum UniversalType {

        COMBI(0, NbBundle.getMessage(ExtenderTypeTransformer.class, "ExtenderTypeTransformer.type.unicomb.text")),
        CON(1, NbBundle.getMessage(ExtenderTypeTransformer.class, "ExtenderTypeTransformer.type.unicon.text")),
        CPU(2, NbBundle.getMessage(ExtenderTypeTransformer.class, "ExtenderTypeTransformer.type.unicpu.text")),
        USB_CON(3, NbBundle.getMessage(ExtenderTypeTransformer.class, "ExtenderTypeTransformer.type.uniusbcon.text")),
        USB_CPU(4, NbBundle.getMessage(ExtenderTypeTransformer.class, "ExtenderTypeTransformer.type.uniusbcpu.text"));
        private int id;

        private String name;

        private UniversalType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Set from outside through setForceDisabled. It only matters in update() when the model is a
     * SwitchDataModel, where it keeps the universal combo disabled even while config mode is on.
     */
    private boolean forceDisabled = false;

    public ExtenderTypeFormPanel(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
        this.lm = lm;
        this.objectReference = objectReference;

        initForm();
    }

    @SuppressWarnings("unchecked")
    private void initForm() {
        ComponentPanel<TextField> type;
        // The plain type is display only: its editor is disabled here and update() only ever
        // writes text into it.
        addComponent(type = ComponentFactory.createTfComponent(NbBundle.getBundle(ExtenderTypeFormPanel.class), PROPERTY_TYPE, 70, 150),
                ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        type.setInfoVisible(false);
        type.getComponent().setEnabled(false);
        type.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

        ComponentPanel<ComboBox<UniversalType>> cptUniversal;
        addComponent(cptUniversal = ComponentFactory.createComboBoxComponent(NbBundle.getBundle(ExtenderTypeFormPanel.class),
                PROPERTY_UNIVERSAL_TYPE, 70, 150),
                ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        // The combo's entries are the enum constants themselves, so the values that reach Updater
        // are UniversalType instances, not strings.
        cptUniversal.getComponent().setModel(new DefaultComboBoxModel<>(UniversalType.values()));
        cptUniversal.setInfoVisible(false);
        cptUniversal.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        final ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cptUniversal.getComponent());
        // Shows each constant by its bundle name. Any other value passes through unchanged. The
        // default branch covers COMBI, so every constant gets a label.
        renderer.setObjectTransformer(new ObjectTransformer() {
            @Override
            public Object transform(Object o) {
                if (o instanceof UniversalType) {
                    UniversalType type = UniversalType.class.cast(o);
                    switch (type) {
                        case CON:
                            return UniversalType.CON.getName();
                        case CPU:
                            return UniversalType.CPU.getName();
                        case USB_CON:
                            return UniversalType.USB_CON.getName();
                        case USB_CPU:
                            return UniversalType.USB_CPU.getName();
                        default:
                            return UniversalType.COMBI.getName();
                    }
                }
                return o;
            }
        });
        cptUniversal.getComponent().setRenderer(renderer);
        // Hidden at first; update() shows it only for extenders whose isUniType() is true.
        setVisible(PROPERTY_UNIVERSAL_TYPE, false);

        // Updater gets the same ObjectReference as this form, so it always writes to whichever
        // extender the form currently shows.
        addDataChangeListener(new Updater(lm, objectReference));

        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Assumes a TeraConfigDataModel is in the lookup when the form is built; the listener
        // stays registered for the model's lifetime.
        model.addPropertyChangeListener("ExtenderData.Type", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                update();
            }

        });
    }

    @Override
    protected JPanel createContentPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        return panel;
    }

    /**
     * Does nothing while the reference is empty. Otherwise it first decides visibility and
     * enablement, then fills both fields, so the hidden field still holds a current value.
     */
    @Override
    public void update() {
        ExtenderData extenderData = objectReference.getObject();
        if (extenderData != null) {

            if (extenderData.isUniType()) {
                setVisible(PROPERTY_TYPE, false);
                setVisible(PROPERTY_UNIVERSAL_TYPE, true);
                TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (model instanceof SwitchDataModel) {
                    ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
                    // With a SwitchDataModel, three things must all hold before the combo is
                    // enabled: a ConfigModeFeature is present, it is enabled, and the form is not
                    // force-disabled. Any other model only needs the uni-type check.
                    boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
                    setEnabled(PROPERTY_UNIVERSAL_TYPE, isConfigModeEnabled && extenderData.isUniType());
                } else {
                    setEnabled(PROPERTY_UNIVERSAL_TYPE, extenderData.isUniType());
                }
            } else {
                setVisible(PROPERTY_UNIVERSAL_TYPE, false);
                setVisible(PROPERTY_TYPE, true);
            }

            update(PROPERTY_TYPE, ExtenderTypeTransformer.INSTANCE.transform(extenderData));
            // Order matters: a USB console extender is also a uni console type, so the USB_CON
            // test has to come before the CON test, or USB_CON would never be chosen; the same
            // goes for USB_CPU and CPU. If no branch matches, the combo keeps its previous value.
            if (extenderData.isUniCombiType()) {
                update(PROPERTY_UNIVERSAL_TYPE, UniversalType.COMBI);
            } else if (extenderData.isUsbConType() && extenderData.isUniConType()) {
                update(PROPERTY_UNIVERSAL_TYPE, UniversalType.USB_CON);
            } else if (extenderData.isUsbCpuType() && extenderData.isUniCpuType()) {
                update(PROPERTY_UNIVERSAL_TYPE, UniversalType.USB_CPU);
            } else if (extenderData.isUniConType()) {
                update(PROPERTY_UNIVERSAL_TYPE, UniversalType.CON);
            } else if (extenderData.isUniCpuType()) {
                update(PROPERTY_UNIVERSAL_TYPE, UniversalType.CPU);
            }
        }
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Static, so it holds its own lm and ObjectReference rather than reaching into the form. It
     * turns combo edits into changes to the extender's type.
     */
    private static final class Updater implements PropertyChangeListener {

        private final LookupModifiable lm;
        private final ObjectReference<ExtenderData> objectReference;

        public Updater(LookupModifiable lm, ObjectReference<ExtenderData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events named "InputComponent.modified" are dropped here and never reach update(evt).
            if ("InputComponent.modified".equals(evt.getPropertyName())) {
                return;
            }

            // The write always runs on the TeraRequestProcessor thread. A call from any other
            // thread is queued there; a call already on that thread runs straight away.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {

                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            // Only universal-type edits are handled, and only while an extender is referenced;
            // other property names are ignored.
            if (null != objectReference.getObject()
                    && PROPERTY_UNIVERSAL_TYPE.equals(evt.getPropertyName())) {
                // The extender's threshold is set to THRESHOLD_UI_LOCAL_CHANGES for the write and
                // then restored. This happens even when the new value is not a UniversalType.
                Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
                if (evt.getNewValue() instanceof UniversalType) {
                    UniversalType universalType = (UniversalType) evt.getNewValue();

                    // clear all universal and USB type bits before applying the selected type
                    int type = objectReference.getObject().getType();
                    // All four masks are cleared first, so only the new selection's bits remain.
                    // Example: moving from CON to USB_CPU clears 64, then sets 4194304 and
                    // USB_CPU.
                    type = Utilities.setBits(type, false, TeraConstants.Extender.Type.USB_CON);
                    type = Utilities.setBits(type, false, TeraConstants.Extender.Type.USB_CPU);
                    type = Utilities.setBits(type, false, 64);
                    type = Utilities.setBits(type, false, 4194304);

                    switch (universalType) {
                        case CON:
                            type = Utilities.setBits(type, true, 64);
                            break;
                        case CPU:
                            type = Utilities.setBits(type, true, 4194304);
                            break;
                        case USB_CON:
                            type = Utilities.setBits(type, true, 64);
                            type = Utilities.setBits(type, true, TeraConstants.Extender.Type.USB_CON);
                            break;
                        case USB_CPU:
                            type = Utilities.setBits(type, true, 4194304);
                            type = Utilities.setBits(type, true, TeraConstants.Extender.Type.USB_CPU);
                            break;
                        default:
                            // COMBI, the only constant not named above, sets both 64 and 4194304.
                            type = Utilities.setBits(type, true, 64);
                            type = Utilities.setBits(type, true, 4194304);
                            break;
                    }

                    objectReference.getObject().setType(type);
                }
                // Restoring the saved threshold right after setType keeps the local-change
                // threshold limited to this write.
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }
    }
}
