/*
 * Opens the IP extender finder dialog, building the finder panel, its reload button and a
 * document-modal dialog on the first call and reusing them afterwards. When both a lookup and a
 * SwitchDataModel in it exist, the action is enabled only in online config mode.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.openide.util.NbBundle;

public class IpExtenderFinderAction extends AbstractConvenienceAction {

    private final static System.Logger LOG = System.getLogger(IpExtenderFinderAction.class.getName());

    public static final String ID = "action.ipextenderfinder";

    private final LookupModifiable lm;
    private BaseDialog dlg;
    private IpExtenderFinderPanel finderPanel;
    private JButton btnReload;

    public IpExtenderFinderAction() {
        this(null);
    }

    /**
     * lm may be null, as with the no-argument constructor; then isEnabled() reflects only the
     * enabled flag and the finder panel receives null.
     */
    public IpExtenderFinderAction(final LookupModifiable lm) {
        super(NbBundle.getMessage(IpExtenderFinderAction.class, "action.ipextenderfinder"));
        this.lm = lm;

        setActionCommand("action.ipextenderfinder");
        setShortDescription(NbBundle.getMessage(IpExtenderFinderAction.class, "action.ipextenderfinder"));
    }

    @Override
    public boolean isEnabled() {
        if (lm != null) {
            final SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
            if (model != null) {
                // Both must hold: an enabled action still reports disabled while the switch model
                // is not in online config mode.
                return enabled && model.isOnlineConfigModeEnabled();
            }
        }

        return enabled;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Later calls skip building and, before showing the dialog again, call getThreadedInstance
        // for each broadcast server named IP_EXT without waiting for it; the first call does not
        // do this.
        if (dlg != null) {
            for (Server server : BroadcastServerManager.getServerList()) {
                if ("IP_EXT".equals(server.getName())) {
                    final Server finalServer = server;
                    // dont join()
                    BroadcastServerManager.getThreadedInstance(finalServer);
                }
            }
            finderPanel.setApplyAsDefaultButton(dlg.getRootPane());
            dlg.setVisible(true);
            return;
        }
        finderPanel = new IpExtenderFinderPanel(lm);
        btnReload = finderPanel.createReloadButton();

        dlg = BaseDialog.create(NbBundle.getMessage(IpExtenderFinderAction.class, "action.ipextenderfinder"),
                Dialog.ModalityType.DOCUMENT_MODAL, finderPanel, btnReload, BaseDialog.Option.CLOSE);
        finderPanel.setApplyAsDefaultButton(dlg.getRootPane());
        // Minimum and maximum are equal, fixing the dialog at 1050 by 400 pixels.
        dlg.setMinimumSize(new Dimension(1050, 400));
        dlg.setMaximumSize(new Dimension(1050, 400));
        dlg.setVisible(true);
    }
}
