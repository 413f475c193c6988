/*
 * Clears the destination of one IP extender once the user confirms. The caller supplies the
 * extender's configuration through `setIpExtenderConfigData`; `actionPerformed` then asks yes/no
 * and posts `deleteDestination` to a background request processor. When a lookup is present, the
 * background step reloads the IP I/O module data and resets every EXT channel whose address equals
 * the extender's own IP. It then zeroes the extender's first destination address and port. Each
 * write is bracketed by switching the object's threshold to UI-local changes and restoring the
 * previous one.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.InvalidIpException;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class DeleteDestinationAction extends AbstractConvenienceAction {
    private static final System.Logger LOG = System.getLogger(DeleteDestinationAction.class.getName());

    /**
     * `ID` serves both as the action command and as the bundle key for the action's name and
     * description.
     */
    public static final String ID = "action.deletedestination";
    private final LookupModifiable lm;
    /**
     * This must be set before the action fires; if it is null, `deleteDestination` changes nothing
     * and only logs a warning.
     */
    private IpExtenderConfigData ipExtenderConfigData;


    /**
     * `lm` may be null; the work then goes to the global `RequestProcessor`, and the
     * module-channel cleanup is skipped.
     */
    public DeleteDestinationAction(final LookupModifiable lm) {
        super(NbBundle.getMessage(DeleteDestinationAction.class, ID));
        this.lm = lm;
        setActionCommand(ID);
        // The short description uses the same key as the name, so the tooltip text equals the
        // action label.
        setShortDescription(NbBundle.getMessage(DeleteDestinationAction.class, ID));
        // The first icon path is for the default theme and the second for the dark theme.
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png", "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png"));
    }

    public void setIpExtenderConfigData(IpExtenderConfigData ipExtenderConfigData) {
        this.ipExtenderConfigData = ipExtenderConfigData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // 1 = no, 0 = yes/no dialog and yes answer, 3 = question message
        AtomicInteger state = new AtomicInteger(OptionPane.NO_OPTION);
        state.set(OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.DeleteDestinationAction_delete_message(), Bundle.DeleteDestinationAction_delete_title(),
                OptionPane.YES_NO_OPTION, OptionPane.QUESTION_MESSAGE));
        // Only an explicit Yes starts the deletion; No or closing the dialog leaves everything
        // unchanged.
        if (state.get() == OptionPane.YES_OPTION) {
            // Either branch runs `deleteDestination` on a request processor rather than on the
            // calling thread, with the lookup-specific processor chosen when a lookup exists.
            if (lm != null) {
                TeraRequestProcessor.getDefault(lm).post(() -> deleteDestination());
            } else {
                RequestProcessor.getDefault().post(() -> deleteDestination());
            }
        }

    }

    private void deleteDestination() {
        try {
            if (ipExtenderConfigData != null) {
                if (lm != null) {
                    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                    // The switch model is expected in the lookup. If the reload throws
                    // `BusyException`, the outer catch skips the whole deletion, including the
                    // extender reset below, and logs only a warning.
                    model.reloadIpIoModuleData();
                    // The comparison uses the extender's own address (`IpAddress1`), not its
                    // destination, so only channels pointing at this extender are cleared.
                    String currentIpAddress = IpUtil.getAddressString(ipExtenderConfigData.getIpAddress1());
                    Collection<IpModuleConfigData> collection = model.getConfigDataManager().getAvailableIpModuleConfigDatas();
                    for (IpModuleConfigData ipModuleConfigData : collection) {
                        for (IpModulePortData ipModulePortData : ipModuleConfigData.getPorts()) {
                            for (IpModuleChannelData ipModuleChannelData : ipModulePortData.getChannel()) {
                                // Only EXT-type channels are considered; channels of other types
                                // keep their address even if it matches.
                                if (ipModuleChannelData.getType() == IpModuleChannelData.Type.EXT) {
                                    String channelIpAddress = IpUtil.getAddressString(ipModuleChannelData.getAddress());

                                    try {
                                        // An `InvalidIpException` for one channel is logged, and
                                        // the scan continues with the next channel.
                                        if (IpUtil.compareIps(channelIpAddress, currentIpAddress)) {
                                            final Threshold oldThreshold = ipModuleChannelData.getThreshold();
                                            // The threshold is switched so the following setters
                                            // are recorded as local UI changes, then the old
                                            // threshold is restored so later writes behave as
                                            // before.
                                            ipModuleChannelData.setThreshold(IpModuleChannelData.THRESHOLD_UI_LOCAL_CHANGES);
                                            // The cleared state is four zero address bytes, port 0
                                            // and an empty MAC string.
                                            ipModuleChannelData.setAddress(new byte[4]);
                                            ipModuleChannelData.setPort(0);
                                            ipModuleChannelData.setMacAddress("");
                                            ipModuleChannelData.setThreshold(oldThreshold);
                                        }
                                    } catch (InvalidIpException ex) {
                                        LOG.log(System.Logger.Level.ERROR, "", ex);
                                    }
                                }
                            }
                        }
                    }
                }
                // This reset also runs when `lm` is null, so the extender side is cleared even
                // without a switch model.
                final Threshold oldThreshold = ipExtenderConfigData.getThreshold();
                ipExtenderConfigData.setThreshold(IpExtenderConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                // With port 0 stored, `DestinationTransformer` shows an empty destination for this
                // extender.
                ipExtenderConfigData.setDestIpAddress1(new byte[4]);
                ipExtenderConfigData.setDestPort1(0);
                ipExtenderConfigData.setThreshold(oldThreshold);
            } else {
                LOG.log(System.Logger.Level.WARNING, "IpExtenderConfigData not set");
            }

        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }

    }
}
