/*
 * Opens a product manual in the desktop browser, taking the URL from a resource bundle named by
 * the caller. When that bundle has a "CompactManual" entry, a modal dialog with four radio buttons
 * lets the user pick one of four manuals, and each choice maps to one bundle key. When the entry
 * is missing, the lookup throws and the generic "Manual" key is used with no dialog. The browser
 * launch is posted to the RequestProcessor, so actionPerformed returns without waiting for it.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class ManualAction extends AbstractConvenienceAction {
    /**
     * Records URI and browser-launch failures from the posted task as warnings.
     */
    static final System.Logger LOG = System.getLogger(ManualAction.class.getName());
    
    public static final String ID = "action.manual";
    /**
     * Loaded once in the constructor; its values are the manual URLs, looked up by key on every
     * invocation.
     */
    private final ResourceBundle infoBundle;
    
    public ManualAction(final String bundleName) {
        super(NbBundle.getMessage(ManualAction.class, "action.manual.title"));
        setActionCommand(ID);
        // ResourceBundle.getBundle throws MissingResourceException when no bundle has this name,
        // so the action cannot be built without one.
        infoBundle = ResourceBundle.getBundle(bundleName);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Every branch below, including the catch, assigns this before it is copied into the final
        // url.
        String tempUrl;
        try {
         // throws if the bundle has no compact manual entry, then the default manual is used
         this.infoBundle.getString("CompactManual");
         final ManualAction.ManualPanel manualPanel = new ManualAction.ManualPanel();
         BaseDialog dlg =
            BaseDialog.create(
               NbBundle.getMessage(ManualAction.class, "action.manual.title"),
               Dialog.ModalityType.DOCUMENT_MODAL,
               manualPanel,
               BaseDialog.Option.OK,
               BaseDialog.Option.CANCEL);
         dlg.setDefaultButton(BaseDialog.Option.OK);
         dlg.setResizable(false);
         dlg.pack();
         dlg.setVisible(true);
         // Cancel or closing the dialog leaves the option unequal to OK, so nothing is opened.
         if (!(BaseDialog.Option.OK.equals(dlg.getOption()))) {
            return;
         }
         if (manualPanel.isMatrixCompactSelected()) {
            tempUrl = this.infoBundle.getString("CompactManual");
         } else if (manualPanel.isMatrixEnterpriseSelected()) {
            tempUrl = this.infoBundle.getString("Manual");
         } else if (manualPanel.isExtCompactSelected()) {
            tempUrl = this.infoBundle.getString("CompactExtManual");
         } else {
            tempUrl = this.infoBundle.getString("VarioExtManual");
         }
      } catch (final Exception ex) {
            tempUrl = infoBundle.getString("Manual");
        }
        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final String url = tempUrl;
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bundle value of an empty string turns the action into a no-op.
                    if (!url.isEmpty()) {
                        Desktop.getDesktop().browse(new URI(url));
                    }
                }  catch(MissingResourceException | URISyntaxException | IOException ex){
                    // Failures are only logged, so the user sees no message when the browser
                    // cannot be opened.
                    LOG.log(System.Logger.Level.WARNING, ex.getMessage());
                }
            }
        });
    }
    
   /**
    * Holds a label and four mutually exclusive radio buttons, with the compact option preselected,
    * so the dialog always returns exactly one choice.
    */
   private static final class ManualPanel extends JPanel {
      private final JRadioButton rdbCompact;
      private final JRadioButton rdbEnterprise;
      private final JRadioButton rdbExtCompact;
      private final JRadioButton rdbExtVario;

      ManualPanel() {
         super(new GridBagLayout());
         JLabel lblInfo = new JLabel(NbBundle.getMessage(ManualAction.class, "action.manual.label"));
         lblInfo.setName("action.manual.label");
         this.rdbCompact =
            new JRadioButton(NbBundle.getMessage(ManualAction.class, "action.manual.matrix.compact"));
         this.rdbCompact.setName("action.manual.matrix.compact");
         this.rdbCompact.setSelected(true);
         this.rdbEnterprise =
            new JRadioButton(NbBundle.getMessage(ManualAction.class, "action.manual.matrix.enterprise"));
         this.rdbEnterprise.setName("action.manual.matrix.enterprise");
         this.rdbExtCompact =
            new JRadioButton(NbBundle.getMessage(ManualAction.class, "action.manual.ext.compact"));
         this.rdbExtCompact.setName("action.manual.ext.compact");
         this.rdbExtVario =
            new JRadioButton(NbBundle.getMessage(ManualAction.class, "action.manual.ext.vario"));
         this.rdbExtVario.setName("action.manual.ext.vario");
         // The group enforces single selection; with rdbCompact preselected, one button stays
         // selected from the start.
         ButtonGroup grp = new ButtonGroup();
         grp.add(this.rdbCompact);
         grp.add(this.rdbEnterprise);
         grp.add(this.rdbExtCompact);
         grp.add(this.rdbExtVario);
         // A fixed size suits the dialog, which is set non-resizable.
         this.setPreferredSize(new Dimension(250, 150));
         // Each row index from 0 to 4 stacks one component in a single column. The larger top
         // inset on the label and the larger bottom inset on the last button pad the block inside
         // the dialog.
         GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).fill(2).insets(new Insets(10, 3, 3, 3));
         this.add(lblInfo, gbcb.build());
         gbcb = new GridBagConstraintsBuilder(0, 1).fill(2).insets(new Insets(3, 3, 3, 3));
         this.add(this.rdbCompact, gbcb.build());
         gbcb = new GridBagConstraintsBuilder(0, 2).fill(2).insets(new Insets(3, 3, 3, 3));
         this.add(this.rdbEnterprise, gbcb.build());
         gbcb = new GridBagConstraintsBuilder(0, 3).fill(2).insets(new Insets(3, 3, 3, 3));
         this.add(this.rdbExtCompact, gbcb.build());
         gbcb = new GridBagConstraintsBuilder(0, 4).fill(2).insets(new Insets(3, 3, 20, 3));
         this.add(this.rdbExtVario, gbcb.build());
      }

      public boolean isMatrixCompactSelected() {
         return this.rdbCompact.isSelected();
      }

      public boolean isMatrixEnterpriseSelected() {
         return this.rdbEnterprise.isSelected();
      }

      public boolean isExtCompactSelected() {
         return this.rdbExtCompact.isSelected();
      }

      public boolean isExtVarioSelected() {
         return this.rdbExtVario.isSelected();
      }
   }
}
