/*
 * Stacks five collapsible sections in one column and makes them act as an accordion. Each section
 * wraps a settings panel built with the same LookupModifiable. The panel listens to each section's
 * pane. When one pane reports its "collapsed" property turning false, the other four are
 * collapsed, with a flag set so the events raised by those collapses are not handled again. Only
 * the screen section starts expanded, and removeNotify takes the listener off every pane and drops
 * the section references.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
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
     * Passed unchanged to every settings panel created below; this class does nothing else with
     * it.
     */
    private final LookupModifiable lm;
    private SectionPanel screenSectionPanel;
    private SectionPanel cpuSectionPanel;
    private SectionPanel chassisSectionPanel;
    private SectionPanel extenderSectionPanel;
    private SectionPanel miscSectionPanel;
    /**
     * True while propertyChange is collapsing the other sections, so any events those calls raise
     * return early instead of starting another round of collapsing.
     */
    private boolean ignoreEvent = false;

    public ItemsSelectionPanel(LookupModifiable lm) {
        super(new GridBagLayout());
        this.lm = lm;
        initComponent();
    }

    private void initComponent() {
        // Each section gets its own builder in column 0, rows 0 to 4 from top to bottom; only the
        // screen section sets an anchor, to the page start.
        GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder(0, 0);
        screenSectionPanel = createCustomSectionPanel(new ScreenSettingsPanel(lm), Bundle.ItemsSelectionPanel_screen(), true);
        builder.anchor(GridBagConstraints.PAGE_START);
        builder.fill(GridBagConstraints.VERTICAL);
        add(screenSectionPanel, builder.build());

        builder = new GridBagConstraintsBuilder(0, 1);
        cpuSectionPanel = createCustomSectionPanel(new CpuSettingsPanel(lm), Bundle.ItemsSelectionPanel_cpu(), false);
        builder.fill(GridBagConstraints.VERTICAL);
        add(cpuSectionPanel, builder.build());

        builder = new GridBagConstraintsBuilder(0, 2);
        chassisSectionPanel = createCustomSectionPanel(new ChassisSettingsPanel(lm), Bundle.ItemsSelectionPanel_chassis(), false);
        builder.fill(GridBagConstraints.VERTICAL);
        add(chassisSectionPanel, builder.build());
        
        builder = new GridBagConstraintsBuilder(0, 3);
        extenderSectionPanel = createCustomSectionPanel(new ExtenderSettingsPanel(lm), Bundle.ItemsSelectionPanel_extender(), false);
        builder.fill(GridBagConstraints.VERTICAL);
        add(extenderSectionPanel, builder.build());

        builder = new GridBagConstraintsBuilder(0, 4);
        miscSectionPanel = createCustomSectionPanel(new MiscSettingsPanel(lm), Bundle.ItemsSelectionPanel_misc(), false);
        // The misc section alone fills both directions, so unlike the others it also stretches
        // horizontally in its cell.
        builder.fill(GridBagConstraints.BOTH);
        add(miscSectionPanel, builder.build());

        // An empty label in row 5 with weighty 1.0 takes all spare vertical space, since the
        // sections above have no weight, which keeps them packed at the top.
        builder = new GridBagConstraintsBuilder(0, 5);
        builder.weighty(1.0);
        add(new JLabel(), builder.build());
    }
    
    /**
     * Wraps the panel in a titled SectionPanel that starts expanded or collapsed as requested,
     * with font and title color read from UIManager keys. The listener goes on the pane returned
     * by getPane(), not on the SectionPanel, which is why propertyChange compares event sources
     * against getPane().
     */
    private SectionPanel createCustomSectionPanel(final JPanel panel, final String title, final boolean expanded) {
        final SectionPanel sectionPanel = new SectionPanel(panel, title, UIManager.getFont("PanelFontNormal"), UIManager.getColor("TitledBorder.titleColor"), expanded);
        sectionPanel.getPane().addPropertyChangeListener(this);
        return sectionPanel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (ignoreEvent) {
            return;
        }
        // Each branch matches the source to one section's pane, and only a "collapsed" change to
        // FALSE, meaning a section being opened, does anything. Example: opening CPU while screen
        // is open sets the flag, collapses screen, chassis, extender and misc, then clears the
        // flag, leaving CPU as the only open section.
        if (evt.getSource().equals(screenSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                ignoreEvent = true;
                cpuSectionPanel.collapse();
                chassisSectionPanel.collapse();
                extenderSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(cpuSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                ignoreEvent = true;
                screenSectionPanel.collapse();
                chassisSectionPanel.collapse();
                extenderSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(chassisSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                ignoreEvent = true;
                screenSectionPanel.collapse();
                cpuSectionPanel.collapse();
                extenderSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(extenderSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                ignoreEvent = true;
                screenSectionPanel.collapse();
                cpuSectionPanel.collapse();
                chassisSectionPanel.collapse();
                miscSectionPanel.collapse();
                ignoreEvent = false;
            }
        } else if (evt.getSource().equals(miscSectionPanel.getPane())) {
            if (evt.getPropertyName().equals("collapsed") && evt.getNewValue().equals(Boolean.FALSE)) {
                ignoreEvent = true;
                screenSectionPanel.collapse();
                cpuSectionPanel.collapse();
                chassisSectionPanel.collapse();
                extenderSectionPanel.collapse();
                ignoreEvent = false;
            }
        }
    }
    
    /**
     * Detaches this listener from every pane and nulls each section field; the null checks let a
     * repeated call skip sections already released.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (screenSectionPanel != null) {
            screenSectionPanel.getPane().removePropertyChangeListener(this);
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
