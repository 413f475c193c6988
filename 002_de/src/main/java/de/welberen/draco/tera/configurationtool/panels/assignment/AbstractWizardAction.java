/*
 * Opens a modal-style wizard dialog for the object held in an ObjectReference, with subclasses
 * supplying the step sequence through getWizardIterator. isEnabled allows the action only while
 * the owning assignment panel is enabled and not force-disabled, and the referenced object exists
 * without changes at the AbstractData.THRESHOLD_LOCAL_CHANGES level. actionPerformed wraps the
 * iterator in a NetBeans WizardDescriptor, takes its images from UIManager and its title from the
 * action name, then shows the dialog.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public abstract class AbstractWizardAction<T extends DataObject & CommitRollback & Serializable> extends AbstractConvenienceAction {

    /**
     * Panel whose enabled and force-disabled state gates this action on each isEnabled call.
     */
    private AbstractDefinitionAssignment parent;
    /**
     * Holds the object the wizard works on; it is read again on every isEnabled call, so a later
     * change of the referenced object is picked up.
     */
    private ObjectReference<T> objectReference;

    public AbstractWizardAction(final AbstractDefinitionAssignment parent, final String name, final ObjectReference<T> objectReference) {
        super(name);
        this.parent = parent;
        this.objectReference = objectReference;
    }

    @Override
    public boolean isEnabled() {
        // The null check has to come before isChanged because && short-circuits; a referenced
        // object with pending local changes keeps the wizard disabled.
        return parent.isEnabled() && !parent.isForceDisabled() && null != objectReference.getObject() && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final WizardDescriptor wd = new WizardDescriptor(getWizardIterator());
        // The small logo becomes the wizard side image only when the look and feel defines it;
        // otherwise the descriptor keeps its default image.
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            wd.putProperty(WizardDescriptor.PROP_IMAGE, ImageUtilities.icon2Image(wizardIcon));
        }
        wd.putProperty(WizardDescriptor.PROP_HELP_DISPLAYED, Boolean.FALSE);
        // Only argument {1} of the title format is used, which together with setTitle below makes
        // the dialog title the action's name.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(getName());
        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        dialog.toFront();
    }

    protected abstract ProgressInstantiatingWizardIterator getWizardIterator();

}
