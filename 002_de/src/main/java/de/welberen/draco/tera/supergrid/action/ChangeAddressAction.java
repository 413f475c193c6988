/*
 * Lets the user edit the IP address stored in a matrix widget's MatrixData through a small modal
 * dialog. actionPerformed prefills a TextfieldPanel with the current address and shows it in a
 * BaseDialog. On OK it writes the field text back to the MatrixData.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class ChangeAddressAction extends AbstractConvenienceAction {

    private final static System.Logger LOG = System.getLogger(ChangeAddressAction.class.getName());

    public final static String ID = "action.changeAddressAction";
    /**
     * Fixed at construction; every invocation edits this one widget's data.
     */
    private final MatrixWidget widget;

    public ChangeAddressAction(MatrixWidget matrixWidget) {
        super(Bundle.ChangeAddressAction_title());
        widget = matrixWidget;
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TextfieldPanel tfPanel = new TextfieldPanel();
        tfPanel.setAddress(widget.getMatrixData().getIpAddress());
        final BaseDialog dlg = BaseDialog.create(Bundle.ChangeAddressAction_title(), Dialog.ModalityType.DOCUMENT_MODAL, tfPanel, BaseDialog.Option.OK, BaseDialog.Option.CANCEL);

        dlg.setDefaultButton(BaseDialog.Option.OK);
        dlg.setSize(330, 120);
        dlg.setResizable(false);
        dlg.setVisible(true);

        // Cancel or closing the dialog keeps the old address; on OK the text is stored exactly as
        // typed.
        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
            widget.getMatrixData().setIpAddress(tfPanel.getAddress());
        }
    }

    /**
     * Wraps one text field component created from the ChangeAddressAction.address bundle key and
     * exposes its text through setAddress and getAddress.
     */
    private final static class TextfieldPanel extends JPanel {

        private final ComponentPanel<TextField> tfAddress;

        TextfieldPanel() {
            setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            setLayout(new VerticalLayout());

            tfAddress = ComponentFactory.createTfComponent(NbBundle.getBundle(ChangeAddressAction.class), "ChangeAddressAction.address", 150, 150);
            tfAddress.setInfoVisible(false);
            add(tfAddress);
            setPreferredSize(new Dimension(310, 60));
        }

        public void requestFocusOnComponent() {
            tfAddress.getComponent().requestFocus();
        }

        public void setAddress(String address) {
            tfAddress.getComponent().setText(address);
        }

        public String getAddress() {
            return tfAddress.getComponent().getText();
        }
    }
}
