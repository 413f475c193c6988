/*
 * Sends a fixed license key to the switch model of the current TabPanel and reports the outcome. A
 * zero result counts as success: the LicenseFeatureProvider is read from the panel's lookup and
 * passed to replaceLookupItem. Any other result shows a "Reset Failed" message. The work runs
 * directly inside actionPerformed, and a BusyException shows the busy dialog. Enablement follows
 * the same DisconnectFeature lookup rule as the matrix reset action.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class ResetLicensesAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(ResetLicensesAction.class.getName());

    public static final String ID = "action.resetlicenses";
    // Muster-Lizenzschlüssel, durch den die Lizenz zurückgesetzt wird
    private static final String RESET_LICENSE_KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

    private final Lookup.Result<DisconnectFeature> lookupResult;

    public ResetLicensesAction() {
        super("Reset Licenses");
        setActionCommand(ID);
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the enabled state once at construction; later changes arrive through the registered
        // listener.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // The panel comes from the global lookup at click time; a null model returns before
        // anything is sent.
        final TeraSwitchDataModel model = tabPanel.getModel();

        if (model == null) {
            return;
        }

        try {
            final int result;

            result = model.sendLicenseKey(RESET_LICENSE_KEY);
            if (result != 0) {
                // The message dialog is shown while holding the DialogQueue lock, and the finally
                // releases the lock even if showing the dialog throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            "Reset Failed",
                            "Reset Failed",
                            JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    lock.unlock();
                }
            } else {
                // The provider lookup and replaceLookupItem are reached only after sendLicenseKey
                // returned zero.
                final LicenseFeatureProvider licenseProvider = tabPanel.getLookup().lookup(LicenseFeatureProvider.class);
                tabPanel.replaceLookupItem(licenseProvider);
            }
        } catch (BusyException ex) {
            // A busy switch gets only the busy dialog, never the failure message.
            BusyDialog.showDialog();
        }
    }

    @Override
    public final void resultChanged(LookupEvent event) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Enabled only when a DisconnectFeature is present and the TabPanel's model is a
        // TeraSwitchDataModel.
        setEnabled(!lookupResult.allInstances().isEmpty()
                && null != tabPanel
                && tabPanel.getModel() instanceof TeraSwitchDataModel);
    }

}
