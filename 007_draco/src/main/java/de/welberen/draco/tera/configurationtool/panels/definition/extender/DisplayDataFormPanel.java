/*
 * Edits the display settings of an extender through three spinners (H, V and C speed) and two
 * combo boxes (keyboard and video mode). initForm builds the components, and updateForm pushes the
 * referenced extender's display data into them and sets whether each can be edited. The Updater
 * listener writes each component change back into that display data. All three rely on the same
 * property-name strings, so a key renamed in one place must be renamed in the constructor,
 * initForm, updateForm and Updater alike.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.Keyboard;
import de.welberen.draco.tera.datamodel.TeraConstants.VideoMode;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;

import org.jdesktop.swingx.VerticalLayout;

final class DisplayDataFormPanel extends AbstractDefinitionFormPanel<ExtenderData> {

    /**
     * Instantiates a new display data form panel.
     *
     * @param bundle          the resource bundle
     * @param model           the configuration data model
     * @param objectReference the reference to the edited extender
     */
    public DisplayDataFormPanel(final ResourceBundle bundle, final TeraConfigDataModel model, final ObjectReference<ExtenderData> objectReference) {
        // The display keys listed here are the same strings used as component names in initForm,
        // updateForm and the Updater.
        super(bundle, model, objectReference, "ExtenderData.Status.Active",
                "DisplayData.C_Speed",
                "DisplayData.H_Speed",
                "DisplayData.V_Speed",
                "DisplayData.Keyboard",
                "DisplayData.VideoMode");

        setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        ComponentPanel cp;
        // The first numeric argument of each spinner equals the fallback value updateForm shows
        // when no extender is referenced (4 for H speed, 5 for V speed, 200 for C speed).
        addComponent(cp = ComponentFactory.createSpinnerComponent(getBundle(), "DisplayData.H_Speed", 4, 1, 9, 1, 190, 140));
        cp.setInfoVisible(false);
        addComponent(cp = ComponentFactory.createSpinnerComponent(getBundle(), "DisplayData.V_Speed", 5, 1, 9, 1, 190, 140));
        cp.setInfoVisible(false);
        // C speed uses wider steps than the other two spinners: the arguments 200, 100, 800 and 10
        // differ from the 4 or 5, 1, 9 and 1 used above.
        addComponent(cp = ComponentFactory.createSpinnerComponent(getBundle(), "DisplayData.C_Speed", 200, 100, 800, 10, 190, 140));
        cp.setInfoVisible(false);

        ComponentPanel<? extends ComboBox> cpc;
        addComponent(cpc = ComponentFactory.createComboBoxComponent(getBundle(), "DisplayData.Keyboard", 190, 140));
        cpc.setInfoVisible(false);
        final List<Keyboard> keyboards = new ArrayList<>(Arrays.asList(Keyboard.values()));
        // Sorting by getName, ignoring case, lists keyboards alphabetically by their shown name
        // rather than in enum declaration order.
        Collections.sort(keyboards, new Comparator<Keyboard>() {
            @Override
            public int compare(Keyboard o1, Keyboard o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        cpc.getComponent().setModel(new DefaultComboBoxModel<>(keyboards.toArray(new Keyboard[keyboards.size()])));
        final ValueTransformerListCellRenderer renderer = new ValueTransformerListCellRenderer();
        // Each entry is shown through Nameable.TRANSFORMER_NAME; this one renderer instance is
        // also given to the video mode combo box below.
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        cpc.getComponent().setRenderer(renderer);

        addComponent(cpc = ComponentFactory.createComboBoxComponent(getBundle(), "DisplayData.VideoMode", 190, 140));
        cpc.setInfoVisible(false);
        // Video modes are not sorted, so they appear in enum declaration order.
        final List<VideoMode> videoModes = new ArrayList<VideoMode>(Arrays.asList(VideoMode.values()));
        cpc.getComponent().setModel(new DefaultComboBoxModel<VideoMode>(videoModes.toArray(new VideoMode[videoModes.size()])));
        cpc.getComponent().setRenderer(renderer);

        // The listener is added only after every component exists, so each key it handles has a
        // matching component.
        addDataChangeListener(new Updater());
    }

    @Override
    protected LayoutManager createFormLayoutManager() {
        // SwingX VerticalLayout stacks the form rows top to bottom with a 7 pixel gap.
        return new VerticalLayout(7);
    }

    @Override
    protected void updateForm() {
        // With no extender referenced, every field is disabled and reset to the same defaults the
        // spinners are created with.
        if (null == getObject()) {
            setEnabled("DisplayData.H_Speed", false); //$NON-NLS-1$
            setEnabled("DisplayData.V_Speed", false); //$NON-NLS-1$
            setEnabled("DisplayData.C_Speed", false); //$NON-NLS-1$
            setEnabled("DisplayData.Keyboard", false); //$NON-NLS-1$
            setEnabled("DisplayData.VideoMode", false); //$NON-NLS-1$

            update("DisplayData.H_Speed", 4); //$NON-NLS-1$
            update("DisplayData.V_Speed", 5); //$NON-NLS-1$
            update("DisplayData.C_Speed", 200); //$NON-NLS-1$
            update("DisplayData.Keyboard", Keyboard.EN_US); //$NON-NLS-1$
            update("DisplayData.VideoMode", VideoMode.VAR); //$NON-NLS-1$

        } else {
            // For a SwitchDataModel every field stays read-only, but the extender's current values
            // are still loaded below.
            if (getModel() instanceof SwitchDataModel) {
                setEnabled("DisplayData.H_Speed", false); //$NON-NLS-1$
                setEnabled("DisplayData.V_Speed", false); //$NON-NLS-1$
                setEnabled("DisplayData.C_Speed", false); //$NON-NLS-1$
                setEnabled("DisplayData.Keyboard", false); //$NON-NLS-1$
                setEnabled("DisplayData.VideoMode", false); //$NON-NLS-1$
            } else {
                // An extender with fix-port status cannot have its display data edited; all five
                // fields follow that one flag.
                setEnabled("DisplayData.H_Speed", !getObject().isStatusFixPort()); //$NON-NLS-1$
                setEnabled("DisplayData.V_Speed", !getObject().isStatusFixPort()); //$NON-NLS-1$
                setEnabled("DisplayData.C_Speed", !getObject().isStatusFixPort()); //$NON-NLS-1$
                setEnabled("DisplayData.Keyboard", !getObject().isStatusFixPort()); //$NON-NLS-1$
                setEnabled("DisplayData.VideoMode", !getObject().isStatusFixPort()); //$NON-NLS-1$
            }
            // The values are loaded in both the switch-model and the editable case, so the form
            // always mirrors the referenced extender.
            update("DisplayData.H_Speed", getObject().getDisplayData().getHSpeed()); //$NON-NLS-1$
            update("DisplayData.V_Speed", getObject().getDisplayData().getVSpeed()); //$NON-NLS-1$
            update("DisplayData.C_Speed", getObject().getDisplayData().getCSpeed()); //$NON-NLS-1$
            update("DisplayData.Keyboard", getObject().getDisplayData().getKeyboard()); //$NON-NLS-1$
            update("DisplayData.VideoMode", getObject().getDisplayData().getVideoMode()); //$NON-NLS-1$
        }
    }

    private final class Updater implements PropertyChangeListener {

        /**
         * Transfers the current change to the display data of the edited extender.
         *
         * @param evt The property change event
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events that arrive while no extender is referenced are dropped, and property names
            // not matched below fall through without effect.
            if (null != getObject()) {
                if ("DisplayData.H_Speed".equals(evt.getPropertyName())) { //$NON-NLS-1$
                    // The new value is parsed from its string form, for example a spinner value 6
                    // becomes "6" and then 6; text that is not an integer would throw
                    // NumberFormatException.
                    getObject().getDisplayData().setHSpeed(Integer.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.V_Speed".equals(evt.getPropertyName())) { //$NON-NLS-1$
                    getObject().getDisplayData().setVSpeed(Integer.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.C_Speed".equals(evt.getPropertyName())) { //$NON-NLS-1$
                    getObject().getDisplayData().setCSpeed(Integer.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.Keyboard".equals(evt.getPropertyName())) { //$NON-NLS-1$
                    // Enum.valueOf needs the value's toString to equal a constant name exactly,
                    // otherwise it throws IllegalArgumentException.
                    getObject().getDisplayData().setKeyboard(Keyboard.valueOf(evt.getNewValue().toString()));
                } else if ("DisplayData.VideoMode".equals(evt.getPropertyName())) { //$NON-NLS-1$
                    getObject().getDisplayData().setVideoMode(VideoMode.valueOf(evt.getNewValue().toString()));
                }
            }
        }

    }
}
