package de.welberen.draco.major.configurationtool.panels;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;

import org.openide.util.NbBundle.Messages;

@Messages({
    "AbstractMajorTaskPanePanel.localComputer=Local Computer",
    "# {0} - hostname",
    "AbstractMajorTaskPanePanel.connectedTo=Connected to {0}"
})
public abstract class AbstractMajorTaskPanePanel extends AbstractTaskPanePanel{
    
    public AbstractMajorTaskPanePanel(final String name, final String panelTitlekey, final LookupModifiable lookupModifiable) {
        super(name, panelTitlekey, lookupModifiable);
    }

    @Override
    public void reload() {
    }

    /**
     * Showing the panel reloads it.
     */
    @Override
    public void reloadOnShow() {
        reload();
    }

}
