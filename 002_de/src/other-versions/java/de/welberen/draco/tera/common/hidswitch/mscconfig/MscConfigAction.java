/*
 * Offers a wizard action for the multi-screen configuration of a HID switch, with icons for the
 * default and dark themes and a localized name and tooltip. Its wizard shows a search panel, the
 * configuration panel and a restart-information panel in that order, and finishing writes the
 * configuration.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.tera.common.hidswitch.SearchWizardPanel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class MscConfigAction extends AbstractWizardAction {

    public static final String ID = "action.mscconfigaction";

    public MscConfigAction() {
        super(Bundle.action_mscconfigaction());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/multiscreen.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/multiscreen.png"));
        setShortDescription(NbBundle.getMessage(MscConfigAction.class, "action.mscconfigaction.tooltip"));
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new MscConfigWizardIterator();
    }

    private static final class MscConfigWizardIterator extends ProgressInstantiatingWizardIterator {

        /**
         * Set in createWizardPanels, so instantiate works only after the panels were created.
         */
        private MscConfigWizardPanel mscConfigPanel;

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        protected final void createWizardPanels(final List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            panels.add(new SearchWizardPanel());
            panels.add(mscConfigPanel = new MscConfigWizardPanel());
            panels.add(new RestartInfoWizardPanel());
        }

        /**
         * Runs on finish: shows the finishing message, writes the configuration, and rethrows any
         * IOException as one with a localized message; then waits five seconds before ending
         * progress and returns no created objects.
         */
        @Override
        public Set instantiate(final ProgressHandle handle) throws IOException {
            handle.start();
            try {
                mscConfigPanel.showMessage(Bundle.MscConfigAction_MscConfigWizardIterator_finish());
                mscConfigPanel.saveConfigToHidSwitch();
            } catch (final IOException e) {
                throw new IOException(Bundle.MscConfigAction_MscConfigWizardIterator_ioerror(e.getMessage()));
            }

            try {
                // An interruption only cuts the wait short.
                Thread.sleep(5000);
            } catch (final InterruptedException ignored) {
            }

            handle.finish();
            return Collections.EMPTY_SET;
        }
    }
}
