/*
 * Base Swing panel that holds a firmware data model and an explorer manager, and can supply a
 * reload button for subclasses to place. The button is enabled only while the model's
 * "BasicController.ioCapable" property is true, and it is tied to component events through a
 * reload feature. update() clicks that button, so it does nothing until
 * createRefreshButtonBottomPanel has run. Explorer actions are switched on while the panel is in a
 * displayed hierarchy and off again when it leaves.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.button.RunnableButton;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.tera.datamodel.FirmwareDataModel;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;

public abstract class AbstractFirmwarePanel<T extends FirmwareDataModel> extends JPanel implements ExplorerManager.Provider {
    private RunnableButton refreshButton = null;
    private T switchDataModel;
    
    private transient ExplorerManager manager;
    private LookupModifiable lookupModifiable;

    public AbstractFirmwarePanel(T switchDataModel, LookupModifiable lookupModifiable) {
        super();
        this.lookupModifiable = lookupModifiable;
        this.switchDataModel = switchDataModel;
        manager = new ExplorerManager();
    }

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    public abstract void initComponent();

    /**
     * Fires the button's action programmatically, so a reload runs through the same path as a user
     * click; before a button is stored this is a no-op.
     */
    public void update() {
        if (refreshButton != null) {
            refreshButton.doClick();
        }
    }

    public final T getSwitchDataModel() {
        return switchDataModel;
    }

    /**
     * Stores the button for update() and returns null when createRefreshButton yields null, so
     * callers must check for null before adding the result.
     */
    public JPanel createRefreshButtonBottomPanel(AbstractTaskPanePanel panel) {
        refreshButton = createRefreshButton(panel);
        if (refreshButton != null) {
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            buttonPanel.add(refreshButton);
            return buttonPanel;
        } else {
            return null;
        }
    }

    protected RunnableButton createRefreshButton(AbstractTaskPanePanel panel) {
        final RunnableButton refreshButton = new RunnableButton(Bundle.AbstractFirmwarePanel_buttonReload_text());
        // Any new value other than Boolean.TRUE, including null or false, disables the button.
        getSwitchDataModel().addPropertyChangeListener("BasicController.ioCapable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                refreshButton.setEnabled(Boolean.TRUE.equals(pce.getNewValue()));
            }
        });
        // Sets the starting state, because the listener reacts only to later property changes.
        refreshButton.setEnabled(getSwitchDataModel().isIOCapable());
        // The feature's init result is added as a component listener on this panel, tying the
        // reload button to this panel's component events.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), refreshButton).init(this));
        return refreshButton;
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        ExplorerUtils.activateActions(manager, true);
    }

    @Override
    public void removeNotify() {
        // Deactivation mirrors the activation in addNotify and runs before the superclass detaches
        // the panel.
        ExplorerUtils.activateActions(manager, false);
        super.removeNotify();
    }
}
