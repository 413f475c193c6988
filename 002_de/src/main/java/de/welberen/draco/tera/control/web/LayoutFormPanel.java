/*
 * Edits a layout's name in a single text field and writes changes back to the selected LayoutData.
 * initForm builds the field, capped at 32 characters, and registers an Updater. updateForm fills
 * and enables the field from the current object. Updater applies each name change on the
 * TeraRequestProcessor thread under the UI-local-changes threshold. Auto-validation is switched
 * off in the constructor.
 */
package de.welberen.draco.tera.control.web;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.NbBundle;

public class LayoutFormPanel extends AbstractDefinitionFormPanel<LayoutData>{
    private ComponentPanel<TextField> cptName;

    LayoutFormPanel(TeraConfigDataModel model, ObjectReference<LayoutData> objectReference, LookupModifiable lm) {
        // The base class gets the LayoutData bundle for labels and the LayoutData.Name property
        // key, the same key that addComponent, setEnabled and update use to address the field.
        super(NbBundle.getBundle(LayoutData.class), model, objectReference, lm, "LayoutData.Name");
        super.setAutoValidate(false);
        setName("LayoutFormPanel");
    }

     @Override
    protected void initForm() {
        this.addComponent(cptName = ComponentFactory.createTfComponent(getBundle(), "LayoutData.Name", 100, 150), ComponentFactory.createFormGridBagConstraint(0, 0, 1.0));
        // Input is capped at 32 characters; generated names such as Layout_00042, at 12
        // characters, fit.
        cptName.getComponent().setDocument(new LengthLimitationDocument(32));
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference()));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        cptName = null;
    }
    
    @Override
    protected void updateForm() {
        // With no selection, the field is cleared and disabled. Otherwise it is editable only when
        // the model is a SwitchDataModel in online config mode and the form is not force-disabled;
        // any other model leaves it read-only while still showing the name.
        if (null == getObject()) {
            setEnabled("LayoutData.Name", false);
            update("LayoutData.Name", "");
        } else {
            if (getModel() instanceof SwitchDataModel) {
                final boolean isConfigModeEnabled = ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                setEnabled("LayoutData.Name", isConfigModeEnabled);
            } else {
                setEnabled("LayoutData.Name", false);
            }
            update("LayoutData.Name", getObject().getName());
        }
    }
    
    private static final class Updater implements PropertyChangeListener {
        
        private final ObjectReference<LayoutData> objectReference;
        private final LookupModifiable lm;

        Updater(LookupModifiable lm, ObjectReference<LayoutData> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Events for the modified flag are ignored, so only value changes reach update.
            if(evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }
            // Posts to the request processor when called from any other thread and runs directly
            // when already on it, so the write always happens on the TeraRequestProcessor thread.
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
        
        /**
         * The threshold is switched and restored for every non-ignored event, but only a
         * LayoutData.Name event changes the name; String.valueOf turns a null new value into the
         * text "null".
         */
        private void update(final PropertyChangeEvent evt) {
            if (null != objectReference.getObject()) {
                final Threshold oldThreshold = objectReference.getObject().getThreshold();
                objectReference.getObject().setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                if ("LayoutData.Name".equals(evt.getPropertyName())) {
                    objectReference.getObject().setName(String.valueOf(evt.getNewValue()));
                }
                objectReference.getObject().setThreshold(oldThreshold);
            }
        }

    }
}
