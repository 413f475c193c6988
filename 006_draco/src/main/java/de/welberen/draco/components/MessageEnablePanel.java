package de.welberen.draco.components;

import java.awt.FlowLayout;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * This panel is used to enable or disable message dialogs.
 * <p>
 * Add this panel and add a {@link ItemListener} to obtain the "message enable" state of the checkbox.
 *
 */
public final class MessageEnablePanel extends JPanel {

    private JCheckBox ckbMessageEnable;

    public MessageEnablePanel() {
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new FlowLayout(FlowLayout.RIGHT));
        ckbMessageEnable = new JCheckBox(NbBundle.getMessage(MessageEnablePanel.class, "MessageEnablePanel.checkbox.text"));
        // Starts selected, so messages are enabled by default. Item listeners learn only of later
        // changes, not of this initial state.
        ckbMessageEnable.setSelected(true);
        add(ckbMessageEnable);
    }

    public void addItemListener(ItemListener listener) {
        ckbMessageEnable.addItemListener(listener);
    }

    public void removeItemListener(ItemListener listener) {
        ckbMessageEnable.removeItemListener(listener);
    }

}
