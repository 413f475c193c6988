/*
 * Shows the system data of the loaded configuration as a form and keeps form and model in step in
 * both directions. initComponent builds the fields and subscribes to the model's system-data
 * properties, so model changes refresh the matching fields. It also registers the panel as the
 * form's data-change listener, so user edits reach propertyChange, which writes them into
 * SystemData. reload copies the stored values into the form and disables every field for a
 * SwitchDataModel. For file versions SYS_35 to SYS_37 only, it also shows and fills Synchronize
 * and MasterIp. Both fields are set in initComponent, and reload returns early until then.
 */
package de.welberen.draco.major.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SystemData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JScrollPane;

final class JPanelSystemData extends AbstractMajorTaskPanePanel implements PropertyChangeListener {

    /**
     * Passed as the first argument to the superclass constructor, together with the bundle key of
     * the title.
     */
    public static final String NAME = "SYSTEM_SYSTEMDATA";

    /**
     * Stays null until initComponent runs, which is why reload checks it before touching the form.
     */
    private DefaultFormPanel form;
    private MajorConfigDataModel model;
  
    public JPanelSystemData(LookupModifiable lookupModifiable) {
        super(NAME, "SysConfigData.SystemData.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {

        form = new DefaultFormPanel();
        // The lookup has to hold a MajorConfigDataModel, or the next line throws;
        // SystemDataPanelProvider creates this panel only when one is present.
        model = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        // Each event's property name is passed unchanged to form.update, so these names must equal
        // the keys the components are created with below. A field whose key is missing here is not
        // refreshed when the model changes it.
        model.addPropertyChangeListener(Arrays.asList("SysConfigData.SystemData.AutoSave",
                                                      "SysConfigData.SystemData.ComEcho",
                                                      "SysConfigData.SystemData.ComLock",
                                                      "SysConfigData.SystemData.ConfigInfo",
                                                      "SysConfigData.SystemData.ConfigName",
                                                      "SysConfigData.SystemData.DeviceName",
                                                      "SysConfigData.SystemData.MasterIp",
                                                      "SysConfigData.SystemData.Slave",
                                                      "SysConfigData.SystemData.Synchronize"
                                                      ), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                form.update(pce.getPropertyName(), pce.getNewValue());
            }
        });

        // MasterIp is editable only while Synchronize is true, never for a SwitchDataModel, and
        // only for file versions SYS_35 to SYS_37. Other versions leave it untouched. A null new
        // value throws here, because toString is called on it.
        model.addPropertyChangeListener("SysConfigData.SystemData.Synchronize", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Versions not listed fall out of the switch, and there is no default branch, so
                // MasterIp keeps whatever enabled state it had.
                switch (model.getConfigData().getFileVersion()) {
                    case SYS_35:
                    case SYS_36:
                    case SYS_37:
                        form.setEnabled("SysConfigData.SystemData.MasterIp", !(model instanceof SwitchDataModel)
                                && Boolean.valueOf(pce.getNewValue().toString()));
                        break;
                }
            }
        });

        // Kept in a variable so the text field's document can be replaced after the component is
        // added.
        ComponentPanel<TextField> cp;
        form.addComponent(cp =ComponentFactory.createTfComponent(getBundle(), "SysConfigData.SystemData.DeviceName"));
        // Installs a LengthLimitationDocument built with 16; ConfigName below gets the same limit.
        cp.getComponent().setDocument(new LengthLimitationDocument(16));

        form.addComponent(cp =ComponentFactory.createTfComponent(getBundle(), "SysConfigData.SystemData.ConfigName"));
        cp.getComponent().setDocument(new LengthLimitationDocument(16));

        form.addComponent(ComponentFactory.createTaComponent(getBundle(), "SysConfigData.SystemData.ConfigInfo"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SystemData.Slave"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SystemData.AutoSave"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SystemData.ComEcho"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SystemData.ComLock"));
        ComponentPanel panel;
        form.addComponent(panel = ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.SystemData.Synchronize"));
        // Synchronize and MasterIp start hidden; only reload makes them visible, and only for
        // SYS_35 to SYS_37, so for other versions they never appear.
        panel.setVisible(false);
        form.addComponent(panel = ComponentFactory.createIpTfComponent(getBundle(), "SysConfigData.SystemData.MasterIp"));
        panel.setVisible(false);

        // From here on, edits in the form reach this panel's propertyChange and are written into
        // the model's SystemData.
        form.addDataChangeListener(this);

        setContentContainer(new JScrollPane(form));
        // Fills the form once, now that both form and model are set.
        reload();
    }

    @Override
    public void reload() {
        if (model == null || form == null) return;
        form.update("SysConfigData.SystemData.DeviceName", model.getConfigData().getSysConfigData().getSystemData().getDeviceName());
        form.update("SysConfigData.SystemData.ConfigName", model.getConfigData().getSysConfigData().getSystemData().getConfigName());
        form.update("SysConfigData.SystemData.ConfigInfo", model.getConfigData().getSysConfigData().getSystemData().getConfigInfo());
        form.update("SysConfigData.SystemData.Slave", model.getConfigData().getSysConfigData().getSystemData().isSlave());
        form.update("SysConfigData.SystemData.AutoSave", model.getConfigData().getSysConfigData().getSystemData().isAutoSave());
        form.update("SysConfigData.SystemData.ComEcho", model.getConfigData().getSysConfigData().getSystemData().isComEcho());
        form.update("SysConfigData.SystemData.ComLock", model.getConfigData().getSysConfigData().getSystemData().isComLock());
        // A SwitchDataModel turns every field read-only, including Synchronize and MasterIp, even
        // when those stay hidden.
        if (model instanceof SwitchDataModel) {
            form.setEnabled("SysConfigData.SystemData.DeviceName", false);
            form.setEnabled("SysConfigData.SystemData.ConfigName", false);
            form.setEnabled("SysConfigData.SystemData.ConfigInfo", false);
            form.setEnabled("SysConfigData.SystemData.Slave", false);
            form.setEnabled("SysConfigData.SystemData.AutoSave", false);
            form.setEnabled("SysConfigData.SystemData.ComEcho", false);
            form.setEnabled("SysConfigData.SystemData.ComLock", false);
            form.setEnabled("SysConfigData.SystemData.Synchronize", false);
            form.setEnabled("SysConfigData.SystemData.MasterIp", false);
        }

        // Uses the same version set as the Synchronize listener; the two lists must stay in
        // agreement, or visibility and enabling will disagree.
        switch (model.getConfigData().getFileVersion()) {
            case SYS_35:
            case SYS_36:
            case SYS_37:
                form.update("SysConfigData.SystemData.Synchronize", model.getConfigData().getSysConfigData().getSystemData().isSynchronize());
                form.update("SysConfigData.SystemData.MasterIp", model.getConfigData().getSysConfigData().getSystemData().getMasterIp());
                form.setVisible("SysConfigData.SystemData.Synchronize", true);
                form.setVisible("SysConfigData.SystemData.MasterIp", true);
                // Same rule as the Synchronize listener, but read from the stored value, so
                // MasterIp starts in the right state before any change event arrives.
                form.setEnabled("SysConfigData.SystemData.MasterIp", !(model instanceof SwitchDataModel)
                        && model.getConfigData().getSysConfigData().getSystemData().isSynchronize());
                break;
        }

    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // Fetches the model and its SystemData afresh on each event rather than using the model
        // field, so each setter acts on the SystemData the model holds at that moment.
        SystemData systemData = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSystemData();

        // Names not matched by any branch are ignored without error.
        String name = evt.getPropertyName();
        if ("SysConfigData.SystemData.DeviceName".equals(name)) {
            // String.valueOf turns a null new value into the text "null" rather than throwing.
            systemData.setDeviceName(String.valueOf(evt.getNewValue()));
        } else if ("SysConfigData.SystemData.ConfigName".equals(name)) {
            systemData.setConfigName(String.valueOf(evt.getNewValue()));
        } else if ("SysConfigData.SystemData.ConfigInfo".equals(name)) {
            systemData.setConfigInfo(String.valueOf(evt.getNewValue()));
        } else if ("SysConfigData.SystemData.MasterIp".equals(name)) {
            // The form must deliver the address as a byte array; any other type throws
            // ClassCastException, while null is passed on as is.
            systemData.setMasterIp((byte[]) evt.getNewValue());
        } else if ("SysConfigData.SystemData.AutoSave".equals(name)) {
            // Checkbox values go through toString and Boolean.valueOf: "true" in any letter case
            // gives true and anything else gives false, so "TRUE" gives true and "1" gives false.
            // A null value throws NullPointerException.
            systemData.setAutoSave(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SystemData.ComEcho".equals(name)) {
            systemData.setComEcho(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SystemData.ComLock".equals(name)) {
            systemData.setComLock(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SystemData.Slave".equals(name)) {
            systemData.setSlave(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.SystemData.Synchronize".equals(name)) {
            systemData.setSynchronize(Boolean.valueOf(evt.getNewValue().toString()));
        }

    }
}
