/*
 * Menu action that opens a wizard for updating a U-/HiD switch by hand, passing through four
 * steps: choosing the drive, identifying the firmware files, running the update and verifying it.
 * The order of the panels matters, because IdentificationWizardPanel reads the drive property
 * written by SearchWizardPanel, and later steps read the properties it stores. Finishing the
 * wizard creates no objects.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.common.hidswitch.SearchWizardPanel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle.Messages;

@Messages({
    "ManualHidSwitchUpdateAction.ID=U-/HiD-Switch manuell aktualisieren"
})
public class ManualHidSwitchUpdateAction extends AbstractWizardAction {

    public static final String ID = "action.manualhidswitchupdateaction";

    public ManualHidSwitchUpdateAction() {
        super(de.welberen.draco.tera.firmware.manual.hidswitch.Bundle.ManualHidSwitchUpdateAction_ID());
        // The command string lets this action be told apart from others that share a listener.
        setActionCommand(ID);
    }

    /**
     * Erzeugt ein neues WizardIterator-Objekt.
     */
    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new ManualHidSwitchUpdateWizardIterator();
    }

    private static final class ManualHidSwitchUpdateWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Erzeugt alle Panels, aus denen der Assistent besteht.
         *
         * @param panels Alle Wizard-Panels. Dem hier uebergebenen Array max.
         * eine sinnvolle Anzahl von Panels hinzufuegen.
         */
        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new SearchWizardPanel());
            panels.add(new IdentificationWizardPanel());
            panels.add(new UpdateWizardPanel());
            // The verification step receives the iterator itself instead of only the descriptor.
            panels.add(new VerificationWizardPanel(this));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // The wizard has no product of its own, so an empty set is returned.
            return Collections.EMPTY_SET;
        }

    }

}
