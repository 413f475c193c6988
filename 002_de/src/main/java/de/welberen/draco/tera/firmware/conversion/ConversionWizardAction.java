/*
 * Defines the wizard action for the board conversion. Its iterator builds four panels in a fixed
 * order (mode choice, board table, update, restart and verification), all created from the same
 * LookupModifiable. Before the panels are built, a property-change support object is placed in
 * that lookup. When the wizard is finished, instantiate reloads the configuration of the
 * TeraSwitchDataModel found in the lookup and returns an empty set.
 */
package de.welberen.draco.tera.firmware.conversion;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractWizardAction;
import de.welberen.draco.common.ui.wizard.ProgressInstantiatingWizardIterator;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "ConversionWizardAction.title=Boardkonvertierung"
})
public class ConversionWizardAction extends AbstractWizardAction {

    // Passed unchanged to the iterator, which hands it to three of the four panels.
    private final LookupModifiable lm;

    public ConversionWizardAction(LookupModifiable lm) {
        super(Bundle.ConversionWizardAction_title());
        this.lm = lm;
    }

    @Override
    protected ProgressInstantiatingWizardIterator getWizardIterator() {
        return new ConversionWizardIterator(lm);
    }

    private static final class ConversionWizardIterator extends ProgressInstantiatingWizardIterator {

        private final LookupModifiable lm;

        ConversionWizardIterator(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        protected void createWizardPanels(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
            CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);
            // Added before any panel is constructed, so it is already in the lookup when the
            // panels are created.
            lm.addLookupItem(pcs);
            panels.add(new ChooseModeWizardPanel());
            panels.add(new IoBoardWizardPanel(lm));
            panels.add(new UpdateWizardPanel(lm));
            panels.add(new RestartAndVerificationWizardPanel(lm));
        }

        @Override
        public Set instantiate(ProgressHandle handle) throws IOException {
            // Runs after all panels. If no switch model is in the lookup, nothing is reloaded. A
            // ConfigException or BusyException from the reload is caught, so the progress handle
            // is still finished.
            handle.start();

            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                try {
                    model.reloadConfigData();
                } catch (ConfigException | BusyException ex) {
                }
            }

            handle.finish();
            return Collections.EMPTY_SET;
        }
    }
}
