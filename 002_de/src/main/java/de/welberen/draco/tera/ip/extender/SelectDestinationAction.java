/*
 * Action that opens a document-modal OK/Cancel dialog listing candidate destinations for an IP
 * extender and, on OK, writes the chosen row back into the extender's configuration. The caller
 * hands over the configuration with setIpExtenderConfigData before the action fires, and the panel
 * is reloaded from it on each invocation.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class SelectDestinationAction extends AbstractConvenienceAction {

    public final static String ID = "action.selectdestination";
    
    private final LookupModifiable lm;

    /**
     * Created on first use and kept, so later invocations reuse the same panel and its table
     * model.
     */
    private SelectDestinationPanel destinationPanel;
    private IpExtenderConfigData ipExtenderConfigData;
    
    public SelectDestinationAction(LookupModifiable lm) {
        super(NbBundle.getMessage(SelectDestinationAction.class, ID));
        this.lm = lm;
        
        setActionCommand(ID);
        setShortDescription(NbBundle.getMessage(SelectDestinationAction.class, ID));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/down.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/down.png"));
    }
    
    public void setIpExtenderConfigData(IpExtenderConfigData ipExtenderConfigData) {
        this.ipExtenderConfigData = ipExtenderConfigData;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (destinationPanel == null) {
            destinationPanel = new SelectDestinationPanel(lm);
        }
        // Reloading on every invocation rebuilds the rows for the current configuration, which may
        // have changed since the panel was created.
        destinationPanel.reload(ipExtenderConfigData);
        BaseDialog dlg;
        dlg = BaseDialog.create(NbBundle.getMessage(SelectDestinationAction.class, ID), Dialog.ModalityType.DOCUMENT_MODAL, destinationPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
        dlg.setResizable(false);
        dlg.setVisible(true);
        
        // Read after setVisible returns, so it relies on the dialog's modality; Cancel, closing
        // the window, or a null configuration leave everything untouched.
        if (BaseDialog.Option.OK.equals(dlg.getOption()) && ipExtenderConfigData!=null) {
            destinationPanel.saveSelection(ipExtenderConfigData);
        }
    }
}
