/*
 * Shows the switch behaviour settings and keeps them in step with the shared MajorConfigDataModel.
 * initComponent looks up the model, subscribes a listener that copies model changes into the form
 * by key, then builds five checkboxes that are always visible plus two separators, three
 * checkboxes and two numeric fields that start out hidden. reload loads the current SwitchData,
 * makes everything read-only for a SwitchDataModel and, depending on the file version, loads and
 * shows the hidden settings, with SYS_37 falling through to the SYS_36 block. propertyChange
 * writes each edit back into SwitchData, parsing booleans from text and numbers with a fallback of
 * 0.
 */
package de.welberen.draco.major.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SwitchData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class JPanelSwitch extends AbstractMajorTaskPanePanel implements PropertyChangeListener {

    public final static String NAME = "SYSTEM_SWITCH";

    /**
     * Both set in initComponent and null before it, which is why reload checks them first.
     */
    private MajorConfigDataModel model;
    private DefaultFormPanel form;
    /**
     * The separators are kept as fields because reload shows them directly rather than through a
     * form key.
     */
    private JPanel sep1;
    private JPanel sep2;

    public JPanelSwitch(final LookupModifiable lookupModifiable) {
        super(NAME, "SysConfigData.SwitchData.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        form = new DefaultFormPanel();
        // Used without a null check, so a MajorConfigDataModel must already be in the lookup.
        model = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        // Model-to-form direction for all ten keys, including those whose components may still be
        // hidden.
        model.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.SwitchData.Watch",
                "SysConfigData.SwitchData.Connect",
                "SysConfigData.SwitchData.Disconnect",
                "SysConfigData.SwitchData.Listview",
                "SysConfigData.SwitchData.AutoClose",
                "SysConfigData.SwitchData.AutoConnect",
                "SysConfigData.SwitchData.Keyboard",
                "SysConfigData.SwitchData.Mouse",
                "SysConfigData.SwitchData.ApTimeout",
                "SysConfigData.SwitchData.ShareTimeout"), new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        form.update(evt.getPropertyName(), evt.getNewValue());
                    }
                });
        // The bundle key also serves as the component's name inside the form and as the property
        // name in propertyChange.
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SwitchData.Listview"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SwitchData.AutoClose"));

        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SwitchData.Watch"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SwitchData.Connect"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SwitchData.Disconnect"));

        // Hidden until reload finds file version SYS_36 or SYS_37.
        form.addComponent(sep1 = ComponentFactory.createSeparator());
        sep1.setVisible(false);

        // One variable reused for several checkbox panels, each hidden right after being added.
        ComponentPanel<?> panel;
        form.addComponent(panel = ComponentFactory.createCkbComponent(getBundle(),
                "SysConfigData.SwitchData.AutoConnect"));
        panel.setVisible(false);
        ComponentPanel<TextField> cpt;
        form.addComponent(cpt = ComponentFactory.createNfComponent(getBundle(),
                "SysConfigData.SwitchData.ApTimeout", 80));
        // Replaces the field's document with a NumberLengthLimitationDocument built with 3;
        // propertyChange still falls back to 0 for text that is not an integer.
        cpt.getComponent().setDocument(new NumberLengthLimitationDocument(3));
        // ApTimeout starts hidden and only reload shows it.
        cpt.setVisible(false);

        form.addComponent(sep2 = ComponentFactory.createSeparator());
        sep2.setVisible(false);

        form.addComponent(panel = ComponentFactory.createCkbComponent(getBundle(),
                "SysConfigData.SwitchData.Keyboard"));
        panel.setVisible(false);
        form.addComponent(panel = ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SwitchData.Mouse"));
        panel.setVisible(false);
        // ShareTimeout only becomes visible for SYS_37.
        form.addComponent(cpt = ComponentFactory.createNfComponent(getBundle(),
                "SysConfigData.SwitchData.ShareTimeout", 80));
        cpt.getComponent().setDocument(new NumberLengthLimitationDocument(3));
        cpt.setVisible(false);

        // Form-to-model direction: user edits reach this panel's propertyChange.
        form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(form));
        // Runs last so all components, hidden ones included, exist before values are written into
        // them.
        reload();
    }

    @Override
    public void reload() {
        if (model == null || form == null) {
            return;
        }
        // These five settings are loaded for every file version; the rest are loaded only in the
        // version switch below.
        form.update("SysConfigData.SwitchData.Listview", model.getConfigData().getSysConfigData().getSwitchData().isListview());
        form.update("SysConfigData.SwitchData.AutoClose", model.getConfigData().getSysConfigData().getSwitchData().isAutoClose());
        form.update("SysConfigData.SwitchData.Watch", model.getConfigData().getSysConfigData().getSwitchData().isWatch());
        form.update("SysConfigData.SwitchData.Connect", model.getConfigData().getSysConfigData().getSwitchData().isConnect());
        form.update("SysConfigData.SwitchData.Disconnect", model.getConfigData().getSysConfigData().getSwitchData().isDisconnect());

        // The hidden settings are disabled as well, so they are read-only once the switch below
        // shows them.
        if (model instanceof SwitchDataModel) {
            form.setEnabled("SysConfigData.SwitchData.Listview", false);
            form.setEnabled("SysConfigData.SwitchData.AutoClose", false);
            form.setEnabled("SysConfigData.SwitchData.Watch", false);
            form.setEnabled("SysConfigData.SwitchData.Connect", false);
            form.setEnabled("SysConfigData.SwitchData.Disconnect", false);
            form.setEnabled("SysConfigData.SwitchData.AutoConnect", false);
            form.setEnabled("SysConfigData.SwitchData.ApTimeout", false);
            form.setEnabled("SysConfigData.SwitchData.Keyboard", false);
            form.setEnabled("SysConfigData.SwitchData.Mouse", false);
            form.setEnabled("SysConfigData.SwitchData.ShareTimeout", false);
        }

        // newer file versions fall through to also show the settings of older ones
        switch (model.getConfigData().getFileVersion()) {
            // Example: SYS_37 shows ShareTimeout and then everything in the SYS_36 block; SYS_36
            // shows both separators, AutoConnect, ApTimeout, Keyboard and Mouse, while
            // ShareTimeout stays hidden.
            case SYS_37:
                form.update("SysConfigData.SwitchData.ShareTimeout",
                        model.getConfigData().getSysConfigData().getSwitchData().getShareTimeout());
                form.setVisible("SysConfigData.SwitchData.ShareTimeout", true);
            // No break above, so SYS_37 also runs this block.
            case SYS_36:
                sep1.setVisible(true);
                form.update("SysConfigData.SwitchData.AutoConnect",
                        model.getConfigData().getSysConfigData().getSwitchData().isAutoConnect());
                form.update("SysConfigData.SwitchData.ApTimeout",
                        model.getConfigData().getSysConfigData().getSwitchData().getApTimeout());
                form.setVisible("SysConfigData.SwitchData.AutoConnect", true);
                form.setVisible("SysConfigData.SwitchData.ApTimeout", true);

                // Keyboard and Mouse sit below the second separator and share the same version
                // condition as AutoConnect and ApTimeout.
                sep2.setVisible(true);
                form.update("SysConfigData.SwitchData.Keyboard",
                        model.getConfigData().getSysConfigData().getSwitchData().isKeyboard());
                form.update("SysConfigData.SwitchData.Mouse",
                        model.getConfigData().getSysConfigData().getSwitchData().isMouse());
                form.setVisible("SysConfigData.SwitchData.Keyboard", true);
                form.setVisible("SysConfigData.SwitchData.Mouse", true);
            // Older versions and unknown ones do nothing, so the settings hidden in initComponent
            // stay hidden; reload only ever shows them, never hides them again.
            case SYS_35:
            case SYS_34:
            case SYS_33:
            default:
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Fetched on every event, so the write always goes to the SwitchData of the current config
        // data.
        final SwitchData switchData = model.getConfigData().getSysConfigData().getSwitchData();

        final String name = evt.getPropertyName();
        if ("SysConfigData.SwitchData.Watch".equals(name)) {
            // Boolean.valueOf on the text is true only for "true" in any letter case, so
            // Boolean.TRUE becomes true and any other value becomes false.
            switchData.setWatch(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.Connect".equals(name)) {
            switchData.setConnect(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.Disconnect".equals(name)) {
            switchData.setDisconnect(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.Listview".equals(name)) {
            switchData.setListview(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.AutoClose".equals(name)) {
            switchData.setAutoClose(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.AutoConnect".equals(name)) {
            switchData.setAutoConnect(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.Keyboard".equals(name)) {
            switchData.setKeyboard(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.Mouse".equals(name)) {
            switchData.setMouse(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SwitchData.ApTimeout".equals(name)) {
            // Example: text "30" becomes 30; empty text or "x" throws NumberFormatException, which
            // is swallowed, so 0 is written.
            int timeout = 0;
            try {
                timeout = Integer.valueOf(evt.getNewValue().toString()).intValue();
            } catch (NumberFormatException nfe) {
            }
            switchData.setApTimeout(timeout);
        } else if ("SysConfigData.SwitchData.ShareTimeout".equals(name)) {
            // Same parsing as ApTimeout: text that is not an integer is stored as 0.
            int timeout = 0;
            try {
                timeout = Integer.valueOf(evt.getNewValue().toString()).intValue();
            } catch (NumberFormatException nfe) {
            }
            switchData.setShareTimeout(timeout);
        }
    }

}// JPanelSwitch
