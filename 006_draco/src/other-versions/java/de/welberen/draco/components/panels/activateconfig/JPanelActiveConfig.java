/*
 * Shows the name and info of the currently active configuration in two read-only text fields next
 * to a heading label. A listener on the model copies the new value of ActiveConfigName or
 * ActiveConfigInfo into the matching field and ignores other properties. initComponents builds the
 * labels and fields and arranges them with a GroupLayout.
 */
package de.welberen.draco.components.panels.activateconfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

final class JPanelActiveConfig extends JPanel {
    private JLabel lblActiveConfig;
    private JLabel lblInfo;
    private JLabel lblName;
    private JTextField tfInfo;
    private JTextField tfName;

    /**
     * initComponents has to run first, because the client properties and the listener below use
     * the fields it creates.
     */
    public JPanelActiveConfig(final ActivateConfigOnSwitchModel model) {
        initComponents();
        tfName.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        tfInfo.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("ActiveConfigName".equals(evt.getPropertyName())) {
                    // toString is called on the new value, so the model must fire these two
                    // properties with non-null values. The listener runs on whatever thread fires
                    // the event.
                    tfName.setText(evt.getNewValue().toString());
                } else if ("ActiveConfigInfo".equals(evt.getPropertyName())) {
                    tfInfo.setText(evt.getNewValue().toString());
                }
            }
        });
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The heading label re-applies the PanelFontNormal font each time its UI is updated, so a
        // look-and-feel change does not reset it to the default label font.
        lblActiveConfig = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontNormal"));
            }
        };
        lblName = new JLabel();
        lblInfo = new JLabel();
        tfInfo = new JTextField();
        tfName = new JTextField();

        setName("Form"); // NOI18N

        lblActiveConfig.setText(NbBundle.getMessage(JPanelActiveConfig.class, "JPanelActiveConfig.lblActiveConfig")); // NOI18N
        lblActiveConfig.setName("lblActiveConfig"); // NOI18N

        lblName.setText(NbBundle.getMessage(JPanelActiveConfig.class, "JPanelActiveConfig.lblName")); // NOI18N
        lblName.setName("lblName"); // NOI18N

        lblInfo.setText(NbBundle.getMessage(JPanelActiveConfig.class, "JPanelActiveConfig.lblInfo")); // NOI18N
        lblInfo.setName("lblInfo"); // NOI18N

        // Both fields are neither editable nor enabled, so their text changes only through the
        // model listener.
        tfInfo.setEditable(false);
        tfInfo.setEnabled(false);
        tfInfo.setName("tfInfo"); // NOI18N

        tfName.setEditable(false);
        tfName.setEnabled(false);
        tfName.setName("tfName"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: a 12 px inset, the heading, a 46 px gap, the label column, then the
        // field column. In that column the name field prefers 341 px and can grow, and a
        // stretchable trailing gap of 189 px follows.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(lblActiveConfig)
                .addGap(46, 46, 46)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblName)
                    .addComponent(lblInfo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(tfInfo)
                    .addComponent(tfName, javax.swing.GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE))
                .addContainerGap(189, Short.MAX_VALUE))
        );
        // Vertical layout: the name row and the info row each align on baselines, with a
        // stretchable gap between them, 10 px above and a preferred 16 px below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(tfName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblActiveConfig, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(tfInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblInfo))
                .addContainerGap(16, Short.MAX_VALUE))
        );
    }
}
