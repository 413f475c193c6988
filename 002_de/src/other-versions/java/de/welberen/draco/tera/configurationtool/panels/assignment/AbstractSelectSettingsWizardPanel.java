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
import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

/**
 * Wizard step that shows one check box per setting name. The step counts as valid once at least
 * one box is checked.
 */
public abstract class AbstractSelectSettingsWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Keyed by setting name. If getSettings returns a name twice, both boxes are shown, but only
     * the last one is kept here.
     */
    private final Map<String, JCheckBox> checkBoxes = new HashMap<>();

    /**
     * The name of this panel as shown in the step overview.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(AbstractSelectSettingsWizardPanel.class, "AbstractSelectSettingsWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel selectionPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        final ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                fireChangeEvent();
            }
        };
        // Every toggle fires a change event, so listeners such as the wizard can re-check isValid.
        for (final String value : getSettings()) {
            final JCheckBox chkBox = new JCheckBox(value);
            chkBox.addItemListener(listener);
            selectionPanel.add(chkBox);
            checkBoxes.put(value, chkBox);
        }

        final JPanel jp = new JPanel(new GridBagLayout());
        jp.add(selectionPanel);
        return jp;
    }

    /**
     * return a list with the names of the settings that should be displayed.
     *
     * @return the names of the settings
     */
    protected abstract Collection<String> getSettings();

    /**
     * An empty settings list makes this step never valid.
     */
    @Override
    public boolean isValid() {
        for (final JCheckBox chkbox : checkBoxes.values()) {
            if (chkbox.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Store the user chosen data into the data object.
     *
     * @param data the data object to save settings into.
     */
    @Override
    public void storeSettings(final WizardDescriptor data) {
        // The selected names are stored under this class's name. Their order follows HashMap
        // iteration, not display order.
        final List<String> selectedContent = new ArrayList<>();
        for (final Map.Entry<String, JCheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                selectedContent.add(entry.getKey());
            }
        }
        data.putProperty(AbstractSelectSettingsWizardPanel.class.getName(), selectedContent);
    }
}
