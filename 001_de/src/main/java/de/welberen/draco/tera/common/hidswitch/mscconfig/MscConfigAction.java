/*
 * Provides a wizard action that edits a multi-screen layout and writes it to a selected drive when
 * the wizard finishes. The action itself only sets the label, icon, tooltip and command id. Its
 * iterator builds two pages in order, a search page and then the layout page. It keeps a reference
 * to the layout page so that instantiate can save through it.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.common.hidswitch.SearchWizardPanel;
import de.welberen.draco.tera.common.wizard.AbstractWizardAction;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class MscConfigAction extends AbstractWizardAction {

    public static final String ID = "action.mscconfigaction";

    public MscConfigAction() {
        super(Bundle.action_mscconfigaction());
        
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_multiscreen.png", false));
        setShortDescription(NbBundle.getMessage(MscConfigAction.class, "action.mscconfigaction.tooltip"));
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new MscConfigWizardIterator();
    }

    private final static class MscConfigWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Set in createWizardPanels and used by instantiate, so the panels must be created before
         * the wizard finishes.
         */
        private MscConfigWizardPanel mscConfigPanel;

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new SearchWizardPanel());
            panels.add(mscConfigPanel = new MscConfigWizardPanel());
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            handle.start();
            try {
                // The finish message is shown before writing. An IOException is rethrown with a
                // localized message wrapping the original text, and the handle is then left
                // unfinished.
                mscConfigPanel.showMessage(Bundle.MscConfigAction_MscConfigWizardIterator_finish());
                mscConfigPanel.saveConfigToHidSwitch();
            } catch (IOException e) {
                throw new IOException(Bundle.MscConfigAction_MscConfigWizardIterator_ioerror(e.getMessage()));
            }
            try {
                // Keeps the progress display up for five seconds after the write. An interrupt is
                // only logged, and the handle is still finished.
                Thread.sleep(5000);
            }
            catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            handle.finish();
            // The wizard creates no objects, so it returns an empty set.
            return Collections.EMPTY_SET;
        }

    }
}
