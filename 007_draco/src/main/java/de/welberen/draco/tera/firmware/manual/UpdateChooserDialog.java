/*
 * Non-resizable dialog showing a warning text and a button bound to the HID switch update action.
 * Pressing the button runs that action and also disposes the dialog through this class's own
 * listener.
 */
package de.welberen.draco.tera.firmware.manual;

import de.welberen.draco.tera.firmware.manual.hidswitch.ManualHidSwitchUpdateAction;

import java.awt.BorderLayout;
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
        super(owner, Bundle.UpdateChooserDialog_title());
        JPanel innerPanel = new JPanel();
        JPanel btnPanel = new JPanel(new VerticalLayout(10));
        // An empty label adds a blank row above the warning in the VerticalLayout, whose rows are
        // 10 pixels apart.
        btnPanel.add(new JLabel(""));
        btnPanel.add(new JLabel(Bundle.UpdateChooserDialog_info(), UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.LEFT));
        JButton btn;
        btnPanel.add(btn = new JButton(new ManualHidSwitchUpdateAction()));
        btn.addActionListener(this);

        innerPanel.add(btnPanel);
        this.getContentPane().add(innerPanel, BorderLayout.CENTER);
        // pack sets the real size first, so setLocationRelativeTo centers the dialog by it.
        this.pack();
        this.setLocationRelativeTo(owner);
        this.setResizable(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dispose();
    }

}
