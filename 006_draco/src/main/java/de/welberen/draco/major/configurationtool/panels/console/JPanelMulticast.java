/*
 * Shows console multicast settings as two tabs, an overview and an assignment panel, both built on
 * the looked-up config data model. Every property change fired by the overview is also passed to
 * the assignment panel's selection listener. A "JPanelMulticastOverview.Selection_Changed" event
 * also switches the tab pane to the assignment tab.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;

final class JPanelMulticast extends AbstractMajorTaskPanePanel {
    public static final String NAME = "CONSOLE_MULTICAST";

    public JPanelMulticast(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMulticast.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        MajorConfigDataModel configDataModel = this.getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        final JTabbedPane pane = new JTabbedPane();

        final JPanelMulticastOverview overviewPanel = new JPanelMulticastOverview(configDataModel);
        final JPanelMulticastAssignment assignementPanel = new JPanelMulticastAssignment(configDataModel);

        overviewPanel.addPropertyChangeListener(assignementPanel.getSelectionChangedListener());
        overviewPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("JPanelMulticastOverview.Selection_Changed".equals(evt.getPropertyName())) {
                    // Index 1 is the assignment tab, because it is added second below; changing
                    // the tab order requires changing this index.
                    pane.setSelectedIndex(1);
                }
            }
        });

        pane.addTab(getBundle().getString("JPanelMulticast.tab.overview.text"),
                overviewPanel);
        pane.addTab(getBundle().getString("JPanelMulticast.tab.assignment.text"),
                assignementPanel);

        setContentContainer(pane);
    }

}
