/*
 * Opens the manual extender update wizard, whose four panels run in a fixed order. Search chooses
 * the drive, identification collects files from it, then update and verification follow. The order
 * matters because each panel reads descriptor properties stored by the one before it.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

public class ManualExtenderUpdateAction extends AbstractWizardAction {

    public static final String ID = "action.manualextenderupdateaction";

    public ManualExtenderUpdateAction() {
        super(Bundle.ManualExtenderUpdateAction_ID());
        setActionCommand(ID);
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new ManualExtenderUpdateWizardIterator();
    }

    private static final class ManualExtenderUpdateWizardIterator extends ProgressInstantiatingWizardIterator {

        @SuppressWarnings("unchecked")
        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new SearchWizardPanel());
            panels.add(new IdentificationWizardPanel());
            panels.add(new UpdateWizardPanel());
            // The verification panel gets the iterator itself.
            panels.add(new VerificationWizardPanel(this));
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set instantiate(ProgressHandle ph) throws IOException {
            // The wizard creates no objects, so an empty set is returned.
            return Collections.EMPTY_SET;
        }

    }

}
