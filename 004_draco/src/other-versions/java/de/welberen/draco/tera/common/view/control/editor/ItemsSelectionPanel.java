/*
 * Stacks five collapsible sections, for screen, CPU, chassis, extender and misc settings, in one
 * column and makes them act like an accordion: expanding any section collapses the other four. The
 * panel listens for property changes on the pane of each section, and the ignoreEvent flag guards
 * against the collapse events the panel causes itself. Only the screen section starts expanded.
 * removeNotify detaches the listener and drops the section references when the panel leaves its
 * container.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.panel.SectionPanel;
import de.welberen.draco.tera.common.view.control.editor.chassis.ChassisSettingsPanel;
import de.welberen.draco.tera.common.view.control.editor.cpu.CpuSettingsPanel;
import de.welberen.draco.tera.common.view.control.editor.extender.ExtenderSettingsPanel;
import de.welberen.draco.tera.common.view.control.editor.misc.MiscSettingsPanel;
import de.welberen.draco.tera.common.view.control.editor.screen.ScreenSettingsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ItemsSelectionPanel extends JPanel implements PropertyChangeListener {
    /**
     * Passed on to each settings panel; this class does not use it otherwise.
     */
    private final LookupModifiable lm;
    private SectionPanel screenSectionPanel;
    private SectionPanel cpuSectionPanel;
    private SectionPanel chassisSectionPanel;
    private SectionPanel extenderSectionPanel;
    private SectionPanel miscSectionPanel;

    // Flag zum Beenden der Dauerschleife zwischen den Section Panelen
    private boolean ignoreEvent = false;

    public ItemsSelectionPanel(final LookupModifiable lm) {
        super(new GridBagLayout());
        this.lm = lm;
        initComponent();
    }

    private void initComponent() {
        // Each section gets its own builder for column 0 and the next row, so constraints set for
        // one row never carry into the next.
        GridBagConstraintsBuilder gc = new GridBagConstraintsBuilder(0, 0);

        screenSectionPanel = createCustomSectionPanel(new ScreenSettingsPanel(lm), Bundle.ItemsSelectionPanel_screen(), true);
        gc.anchor(GridBagConstraints.PAGE_START);
        gc.fill(GridBagConstraints.VERTICAL);
        add(screenSectionPanel, gc.build());

        gc = new GridBagConstraintsBuilder(0, 1);

        cpuSectionPanel = createCustomSectionPanel(new CpuSettingsPanel(lm), Bundle.ItemsSelectionPanel_cpu(), false);
        gc.fill(GridBagConstraints.VERTICAL);
        add(cpuSectionPanel, gc.build());

        gc = new GridBagConstraintsBuilder(0, 2);

        chassisSectionPanel = createCustomSectionPanel(new ChassisSettingsPanel(lm), Bundle.ItemsSelectionPanel_chassis(), false);
        gc.fill(GridBagConstraints.VERTICAL);
        add(chassisSectionPanel, gc.build());

        gc = new GridBagConstraintsBuilder(0, 3);

        extenderSectionPanel = createCustomSectionPanel(new ExtenderSettingsPanel(lm), Bundle.ItemsSelectionPanel_extender(), false);
        gc.fill(GridBagConstraints.VERTICAL);
        add(extenderSectionPanel, gc.build());

        gc = new GridBagConstraintsBuilder(0, 4);

        miscSectionPanel = createCustomSectionPanel(new MiscSettingsPanel(lm), Bundle.ItemsSelectionPanel_misc(), false);
        // The misc section fills both directions, unlike the others, which only stretch
        // vertically.
        gc.fill(GridBagConstraints.BOTH);
        add(miscSectionPanel, gc.build());
        
        // filler
        gc = new GridBagConstraintsBuilder(0, 5);
        // A vertical weight of 1 lets this empty label in row 5 take up spare height below the
        // sections.
        gc.weighty(1d);
        add(new JLabel(), gc.build());
    }

    private SectionPanel createCustomSectionPanel(JPanel panel, String title, boolean expanded) {
        // The header font and colour come from UIManager defaults; a key not defined there yields
        // null.
        final SectionPanel sectionPanel = new SectionPanel(panel, title, UIManager.getFont("PanelFontNormal"), UIManager.getColor("TitledBorder.titleColor"), expanded);
        // Registering on the pane, not on the section, is what brings its collapsed changes to
        // propertyChange. The source comparisons there rely on it.
        sectionPanel.getPane().addPropertyChangeListener(this);
        return sectionPanel;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // beende Dauerschleife
        if (ignoreEvent) {
            // The flag is set only while this method collapses the other sections, so events
            // raised by those collapse calls are dropped instead of being handled again.
            return;
        }
        
        // Sources are matched by pane, so an event from any other component falls through every
        // branch and is ignored.
        if (evt.getSource().equals(screenSectionPanel.getPane())) {
            // Only a change to collapsed = FALSE, meaning a section being expanded, triggers the
            // accordion. Collapsing a section leaves the others alone, so all five may be closed
            // at once.
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                // zum beenden der Dauerschleife aufgrund der gegenseitigen Listeners
                ignoreEvent = true;
                cpuSectionPanel.collapse();
                chassisSectionPanel.collapse();
                extenderSectionPanel.collapse();
                miscSectionPanel.collapse();
                // Clearing the flag after the four calls turns handling back on for the next user
                // action.
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(cpuSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                // zum beenden der Dauerschleife aufgrund der gegenseitigen Listeners
                ignoreEvent = true;
                screenSectionPanel.collapse();
                chassisSectionPanel.collapse();
                extenderSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }            
        } else if (evt.getSource().equals(chassisSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                // zum beenden der Dauerschleife aufgrund der gegenseitigen Listeners 
                ignoreEvent = true;
                // Example: with screen open, the user expands chassis. This branch collapses
                // screen, CPU, extender and misc, and any event the screen pane raises in response
                // is dropped by the flag.
                screenSectionPanel.collapse();
                cpuSectionPanel.collapse();
                extenderSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(extenderSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                // zum beenden der Dauerschleife aufgrund der gegenseitigen Listeners
                ignoreEvent = true;
                screenSectionPanel.collapse();
                cpuSectionPanel.collapse();
                chassisSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(miscSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                // zum beenden der Dauerschleife aufgrund der gegenseitigen Listeners
                ignoreEvent = true;
                screenSectionPanel.collapse();
                cpuSectionPanel.collapse();
                chassisSectionPanel.collapse();
                extenderSectionPanel.collapse();
                ignoreEvent = false;
            }
        }
    }
    
    @Override
    public void removeNotify() {
        // The superclass is notified first; then each section is detached so its pane no longer
        // holds a reference to this panel.
        super.removeNotify();
        
        if (screenSectionPanel != null) {
            screenSectionPanel.getPane().removePropertyChangeListener(this);
            // Setting the field to null makes a second removeNotify skip this section instead of
            // detaching it again.
            screenSectionPanel = null;
        }
        
        if (cpuSectionPanel != null) {
            cpuSectionPanel.getPane().removePropertyChangeListener(this);
            cpuSectionPanel = null;
        }
        
        if (chassisSectionPanel != null) {
            chassisSectionPanel.getPane().removePropertyChangeListener(this);
            chassisSectionPanel = null;
        }
        
        if (extenderSectionPanel != null) {
            extenderSectionPanel.getPane().removePropertyChangeListener(this);
            extenderSectionPanel = null;
        }
        
        if (miscSectionPanel != null) {
            miscSectionPanel.getPane().removePropertyChangeListener(this);
            miscSectionPanel = null;
        }
    }
}
