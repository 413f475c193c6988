/*
 * Base action that, when triggered, wraps the iterator a subclass supplies in a NetBeans
 * WizardDescriptor, brands it with logos registered in UIManager, and shows it as a dialog titled
 * with the action's name. getWizardIterator is called anew on every invocation, so each run starts
 * a fresh wizard.
 */
package de.welberen.draco.tera.common.wizard;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public abstract class AbstractWizardAction extends AbstractConvenienceAction {

    public AbstractWizardAction(final String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final WizardDescriptor wd = new WizardDescriptor(getWizardIterator());
        // ProductLogo_Small may be absent from UIManager, so the side image is set only when it is
        // found.
        final Icon wizardIcon = UIManager.getIcon("ProductLogo_Small");
        if (null != wizardIcon) {
            wd.putProperty("WizardPanel_image", ImageUtilities.icon2Image(wizardIcon));
        }

        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        // With the pattern {1} the title shows only the wizard title set below, without the name
        // of the current step.
        wd.setTitleFormat(new MessageFormat("{1}"));
        wd.setTitle(getName());

        // Dialog erzeugen und anzeigen:
        final Dialog dialog = DialogDisplayer.getDefault().createDialog(wd);
        // Expects ProductLogo_Icon to be registered in UIManager beforehand, as
        // ConfigurationToolApp.startup does.
        dialog.setIconImage(ImageUtilities.icon2Image(UIManager.getIcon("ProductLogo_Icon")));
        dialog.setVisible(true);
        dialog.toFront();
    }

    /**
     * Called once per actionPerformed; the returned iterator supplies the wizard's panels.
     */
    protected abstract ProgressInstantiatingWizardIterator getWizardIterator();

}
