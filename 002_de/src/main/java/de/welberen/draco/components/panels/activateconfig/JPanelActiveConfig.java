/*
 * Header strip that shows the name and info of the active configuration in two read-only text
 * fields. The fields change only through a listener on the model, which copies the new value of
 * each "ActiveConfigName" or "ActiveConfigInfo" property change into the matching field.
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
    * Creates new form JPanelActiveConfig
    */
   JPanelActiveConfig(final ActivateConfigOnSwitchModel model) {
      // Must run first, because the text fields used below are created there.
      initComponents();
      
      tfName.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
      tfInfo.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);

      // Events with other property names are ignored, and the listener is never removed from the
      // model.
      model.addPropertyChangeListener(new PropertyChangeListener() {

         @Override
         public void propertyChange(final PropertyChangeEvent evt) {
            if ("ActiveConfigName".equals(evt.getPropertyName())) {
               // toString is called on the new value, so events for these two names need a
               // non-null value.
               tfName.setText(evt.getNewValue().toString());
            } else if ("ActiveConfigInfo".equals(evt.getPropertyName())) {
               tfInfo.setText(evt.getNewValue().toString());
            }
         }
      });
      
   }

   private void initComponents() {

      // JLabel's constructor and every look-and-feel switch call updateUI, so overriding it
      // reapplies the "PanelFontNormal" font each time instead of having it reset.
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

      lblActiveConfig.setText(NbBundle.getBundle(JPanelActiveConfig.class).getString("JPanelActiveConfig.lblActiveConfig")); // NOI18N
      lblActiveConfig.setName("lblActiveConfig"); // NOI18N

      lblName.setText(NbBundle.getBundle(JPanelActiveConfig.class).getString("JPanelActiveConfig.lblName")); // NOI18N
      lblName.setName("lblName"); // NOI18N

      lblInfo.setText(NbBundle.getBundle(JPanelActiveConfig.class).getString("JPanelActiveConfig.lblInfo")); // NOI18N
      lblInfo.setName("lblInfo"); // NOI18N

      // Neither editable nor enabled, so the user cannot change the text; only the listener sets
      // it.
      tfInfo.setEditable(false);
      tfInfo.setEnabled(false);
      tfInfo.setName("tfInfo"); // NOI18N

      tfName.setEditable(false);
      tfName.setEnabled(false);
      tfName.setName("tfName"); // NOI18N

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // Left to right: a 12 px gap, the title label, a 46 px gap, the two field labels stacked, a
      // related gap, then the two fields. The fields share a non-resizable parallel group; tfName
      // prefers 370 px and may grow. A trailing gap of 189 px can stretch.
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
               .addComponent(tfName, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE))
            .addContainerGap(189, Short.MAX_VALUE))
      );

      // Top to bottom: a 10 px gap, a baseline row with the title, the name label and the name
      // field, then a stretchable gap, the info row, and a 16 px bottom gap.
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
