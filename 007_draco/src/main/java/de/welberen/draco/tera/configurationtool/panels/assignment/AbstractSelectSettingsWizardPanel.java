/*
 * Presents a wizard step with one checkbox per setting name from getSettings, plus a box that
 * checks or unchecks them all. Each checkbox change fires a change event so the wizard re-reads
 * isValid. The step is valid only while at least one setting is checked. storeSettings saves the
 * checked names as a list.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public abstract class AbstractSelectSettingsWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * This map is keyed by setting text. If getSettings repeats a name, the later checkbox
     * replaces the earlier one here, though both stay on screen. HashMap order also means the
     * stored list does not follow getSettings order.
     */
    private final Map<String, JCheckBox> checkBoxes = new HashMap<String, JCheckBox>();

    @Override
    public String getName() {
        return NbBundle.getMessage(AbstractSelectSettingsWizardPanel.class, "AbstractSelectSettingsWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        // Zero rows and one column make a single column that grows with the number of settings.
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        final ItemListener listener = new ItemListener() {
            
            @Override
            public void itemStateChanged(final ItemEvent e) {
                fireChangeEvent();
            }
        };
        for (final String value : getSettings()) {
            final JCheckBox chkBox = new JCheckBox(value);
            chkBox.addItemListener(listener);
            selectionPanel.add(chkBox);
            checkBoxes.put(value, chkBox);
        }
        // An empty label acts as a spacer row between the settings and the select-all box.
        selectionPanel.add(new JLabel(" "));
        final JCheckBox chkSelectAll = new JCheckBox(NbBundle.getMessage(AbstractSelectSettingsWizardPanel.class, "AbstractSelectSettingsWizardPanel.all"));
        // Each setting is set to the select-all state, so unchecking it clears every setting.
        // Every setSelected that changes a box fires the shared listener, which fires the change
        // event.
        chkSelectAll.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                for (final JCheckBox chk : checkBoxes.values()) {
                    chk.setSelected(e.getStateChange() == ItemEvent.SELECTED);
                }
            }
        });
        selectionPanel.add(chkSelectAll);
        // GridBagLayout with default constraints centres the selection panel at its preferred
        // size.
        final JPanel jp = new JPanel(new GridBagLayout());
        jp.add(selectionPanel);
        return jp;
    }
    
    abstract protected Collection<String> getSettings();
    
    @Override
    public boolean isValid() {
        for (final JCheckBox chkbox : checkBoxes.values()) {
            if (chkbox.isSelected()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void storeSettings(WizardDescriptor data) {
        final List<String> selectedContent = new ArrayList<String>();
        for (final Map.Entry<String, JCheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                selectedContent.add(entry.getKey());
            }
        }
        // The key is the abstract class's name, shared by every subclass.
        data.putProperty(AbstractSelectSettingsWizardPanel.class.getName(), selectedContent);
    }
}
