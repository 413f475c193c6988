/*
 * Edits the hostname of an IP module configuration in a form with one text field. The constructor
 * passes the bundle, model, object reference and lookup to the base form and turns off
 * auto-validation. initForm builds the field and registers an Updater listener. updateForm fills
 * and enables the field from the referenced object. Edits flow back through Updater, which writes
 * them onto the referenced object on the request-processor thread.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import org.openide.util.NbBundle;

public class IpIoBoardFormPanel extends AbstractDefinitionFormPanel<IpModuleConfigData> {

    private static final System.Logger LOG = System.getLogger(IpIoBoardFormPanel.class.getName());

    public IpIoBoardFormPanel(TeraConfigDataModel model, ObjectReference<IpModuleConfigData> objectReference, LookupModifiable lm) {
        super(NbBundle.getBundle(IpModuleConfigData.class), model, objectReference, lm, "IpModuleConfigData.hostname");
        super.setAutoValidate(false);
    }

    @Override
    protected void initForm() {
        // Label width is 120, or 155 when the locale is Locale.FRENCH. The check uses ==, so it
        // compares references, and an equal Locale that is a different instance keeps 120.
        int labelWidth = 120 + (getLocale() == Locale.FRENCH ? 35 : 0);
        addComponent(ComponentFactory.createTfComponent(getBundle(), "IpModuleConfigData.hostname", labelWidth, 153), ComponentFactory.createFormGridBagConstraint(0, 0, 1.0));
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
    }

    @Override
    protected void updateForm() {
        IpModuleConfigData ipModuleConfigData = getObject();
        // With no object, the field is disabled and cleared to an empty string.
        if (null == ipModuleConfigData) {
            setEnabled("IpModuleConfigData.hostname", false);
            update("IpModuleConfigData.hostname", "");
        } else if (getModel() instanceof SwitchDataModel) {
            ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
            // The field is editable only when a ConfigModeFeature is present in the lookup, that
            // feature is enabled, and the panel is not force-disabled.
            boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
            setEnabled("IpModuleConfigData.hostname", isConfigModeEnabled);
            update("IpModuleConfigData.hostname", ipModuleConfigData.getHostname());
        }
    }

    /**
     * Copies edits from the form onto the referenced IpModuleConfigData.
     */
    private final static class Updater implements PropertyChangeListener {

        private final ObjectReference<IpModuleConfigData> objectReference;
        private final LookupModifiable lm;

        Updater(LookupModifiable lm, ObjectReference<IpModuleConfigData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events for the modified flag are ignored, so only value changes reach the object.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // update always runs on the request-processor thread: it runs directly when already
            // there and is posted otherwise.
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
            if (null != objectReference.getObject()) {
                // The threshold is switched to THRESHOLD_UI_LOCAL_CHANGES only for this write and
                // then restored, so later changes run under the previous threshold.
                Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(IpModuleConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("IpModuleConfigData.hostname".equals(evt.getPropertyName())) {
                    // String.valueOf turns a null new value into the text "null".
                    objectReference.getObject().setHostname(String.valueOf(evt.getNewValue()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }

    }
}
