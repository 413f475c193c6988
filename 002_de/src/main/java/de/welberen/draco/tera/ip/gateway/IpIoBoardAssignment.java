/*
 * Editor for one IP module config, built from a form panel, a tabbed view with a port 0 panel, and
 * apply and cancel buttons. The base class calls createTabbedView and createButtonPanels. Each of
 * the two methods registers the button panel as data change listener of the port panel when the
 * other object already exists. Apply posts a background task that commits and sends configs, and
 * cancel refreshes the view on the event dispatch thread. removeNotify detaches the listener and
 * clears every panel field.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class IpIoBoardAssignment extends AbstractDefinitionAssignment<IpModuleConfigData> {

    private static final System.Logger LOG = System.getLogger(IpIoBoardAssignment.class.getName());

    private TabbedObjectView<IpModuleConfigData> tabbedObjectView;
    private IpIoBoardFormPanel formPanel;
    private IpIoBoardPortFormPanel ipIoBoardPortPanel;
    private DefinitionButtonPanel<IpModuleConfigData> buttonPanel;

    public IpIoBoardAssignment(LookupModifiable lookupModifiable, TeraConfigDataModel configDataModel, ObjectReference<IpModuleConfigData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        // Minimum and preferred sizes are both set to 530 by 200.
        setMinimumSize(new Dimension(530, 200));
        setPreferredSize(new Dimension(530, 200));
    }

    @Override
    protected AbstractDefinitionFormPanel<IpModuleConfigData> getFormObjectView() {
        // Created once and reused, so the button panel and the cancel listener receive the same
        // form instance.
        if (null == formPanel) {
            formPanel = new IpIoBoardFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<IpModuleConfigData> createTabbedView() {
        // Only one tab is created, for port index 0, and it is marked non-removable while it is
        // shown.
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        tabbedObjectView.addObjectView(Bundle.IpIoBoardAssignment_tab_port1_text(), ipIoBoardPortPanel = new IpIoBoardPortFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable(), 0));
        ipIoBoardPortPanel.setRemovable(false);

        // Covers the case where the button panels were created first; createButtonPanels covers
        // the opposite order.
        if (null != buttonPanel) {
            ipIoBoardPortPanel.addDataChangeListener(buttonPanel);
        }

        return tabbedObjectView;
    }

    @Override
    public void updateComponent() {
        // Refreshing is skipped while the component is not on screen.
        if (!isShowing()) {
            return;
        }
        super.updateComponent();
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();
        buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(), getFormObjectView(), DefinitionButtonPanel.ButtonType.APPLY_CANCEL);
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener(getLookupModifiable()));
        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<IpModuleConfigData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(IpModuleConfigData dataObject) {
                // The cancel listener counts an object as active only when it reports an available
                // status.
                return dataObject.isStatusAvailable();
            }

            @Override
            protected void finish() {
                // finish may be called off the event dispatch thread, so updateComponent is always
                // routed onto that thread.
                if (SwingUtilities.isEventDispatchThread()) {
                    IpIoBoardAssignment.this.updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            IpIoBoardAssignment.this.updateComponent();
                        }
                    });
                }
            }
        });
        // When the lookup holds a definition panel, the new button panel replaces its lookup item.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }
        // The validator receives the component history feature from the lookup and the title and
        // message texts from Bundle.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.IpIoBoardAssignment_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.IpIoBoardAssignment_applycancelvalidator_message());

        buttonPanels.add(buttonPanel);

        if (null != ipIoBoardPortPanel) {
            ipIoBoardPortPanel.addDataChangeListener(buttonPanel);
        }

        return buttonPanels;
    }

    @Override
    public void removeNotify() {
        if (ipIoBoardPortPanel != null) {
            ipIoBoardPortPanel.removeDataChangeListener(buttonPanel);
            // setRemovable(true) is set before the panel's removeNotify runs, which reverses the
            // false set in createTabbedView.
            ipIoBoardPortPanel.setRemovable(true);
            ipIoBoardPortPanel.removeNotify();
            ipIoBoardPortPanel = null;
        }
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        formPanel = null;
        buttonPanel = null;
        // The superclass call comes last, after the listener is detached and the panel fields are
        // cleared.
        super.removeNotify();
    }

    private final class ApplyActionListener implements ActionListener {

        private final LookupModifiable lm;

        ApplyActionListener(LookupModifiable lm) {
            this.lm = lm;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs on the request processor rather than the event dispatch thread.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                final List<IpModuleConfigData> ipModuleConfigDataChangedList = new ArrayList<>();
                final Collection<IpModuleConfigData> collection = model.getConfigDataManager().getAvailableIpModuleConfigDatas();

                for (IpModuleConfigData ipModuleConfigData : collection) {
                    if (ipModuleConfigData.equals(IpModuleConfigData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        ipModuleConfigDataChangedList.add(ipModuleConfigData);
                    }
                }

                // The matching configs are gathered first, so commit and send run only after the
                // scan of the available collection ends; each config is committed at the UI
                // threshold before it is sent.
                for (final IpModuleConfigData ipModuleConfigData : ipModuleConfigDataChangedList) {
                    ipModuleConfigData.commit(getUIThreshold());
                    model.sendIpIoModuleData(ipModuleConfigData);
                }
            });
        }
    }
}
