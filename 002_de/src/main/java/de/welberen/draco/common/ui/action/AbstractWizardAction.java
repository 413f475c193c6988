/*
 * Opens a wizard in a dialog. Each actionPerformed wraps the iterator from getWizardIterator in a
 * CustomWizardDescriptor titled with the action's name and shows it.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.ui.wizard.CustomWizardDescriptor;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public abstract class AbstractWizardAction extends AbstractConvenienceAction {

    public AbstractWizardAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WizardDescriptor wd = new CustomWizardDescriptor(getWizardIterator());
        wd.setTitle(getName());
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // Document-modal blocks input to windows of the same document while the dialog is open.
        // Because the dialog is modal, setVisible(true) returns only once it is hidden.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        dialog.toFront();
    }

    protected abstract ProgressInstantiatingWizardIterator getWizardIterator();
    
}
