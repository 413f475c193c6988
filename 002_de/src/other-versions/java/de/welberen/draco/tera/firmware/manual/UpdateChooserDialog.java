/*
 * Shows a document-modal dialog offering two update paths, each provided by a button bound to its
 * own action. The dialog registers itself as an extra listener on both buttons, so pressing either
 * one runs that button's action and also disposes the dialog.
 */
package de.welberen.draco.tera.firmware.manual;

import de.welberen.draco.tera.firmware.manual.extender.ManualExtenderUpdateAction;
import de.welberen.draco.tera.firmware.manual.hidswitch.ManualHidSwitchUpdateAction;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

public class UpdateChooserDialog extends JDialog implements ActionListener {
    
    public UpdateChooserDialog(JFrame owner) {
        super(owner, Bundle.UpdateChooserDialog_title(), Dialog.ModalityType.DOCUMENT_MODAL);
        
        final JPanel innerPanel = new JPanel();
        final JPanel btnPanel = new JPanel(new VerticalLayout(10));
        final JLabel lblInfo;
        // Empty labels act as vertical spacers within the 10-pixel gap VerticalLayout.
        btnPanel.add(new JLabel(""));
        btnPanel.add(lblInfo = new JLabel(Bundle.UpdateChooserDialog_info(),
                UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.LEFT));
        lblInfo.setName("UpdateChooserDialog.info");
        JButton btn;
        
        btnPanel.add(btn = new JButton(new ManualExtenderUpdateAction()));
        // Besides its Action, each button notifies this dialog, which closes itself whichever
        // option was picked.
        btn.addActionListener(this);
        btnPanel.add(new JLabel(""));
        btnPanel.add(btn = new JButton(new ManualHidSwitchUpdateAction()));
        btn.addActionListener(this);
        
        innerPanel.add(btnPanel);
        
        this.getContentPane().add(innerPanel, BorderLayout.CENTER);
        
        // Packing before setLocationRelativeTo gives the dialog its final size, so it is centered
        // correctly over the owner.
        this.pack();
        
        this.setLocationRelativeTo(owner);
        this.setResizable(false);
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        dispose();
    }
}
