/*
 * Provides a Swing action that restarts the extender behind a card panel. Callers put the panel on
 * the action as its "Component" value, and the shared descriptorMap turns that panel into its
 * descriptor. isEnabled and actionPerformed apply the same filter: the panel is known, and its
 * descriptor carries extender data that is not in transparent fix-port status. isEnabled also
 * requires admin rights. The restart runs as a task posted to the request processor, off the
 * calling thread.
 */
package de.welberen.draco.tera.common.snmp.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.panel.CardPanel;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.provider.ExtenderRestartProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

public final class RestartExtenderAction extends AbstractAction {

    private static final System.Logger LOG = System.getLogger(RestartExtenderAction.class.getName());

    private static final String ID = "RestartExtenderAction.name"; // NOI18N

    private final LookupModifiable lm;
    private final UserRightsFeature userRightsFeature;
    /**
     * The caller's map is held by reference, so entries added or removed later change which panels
     * can be restarted.
     */
    private final Map<CardPanel, ExtenderLookup.Descriptor> descriptorMap;


    public RestartExtenderAction(LookupModifiable lm,
            TeraSwitchDataModel model,
            UserRightsFeature userRightsFeature,
            Map<CardPanel, ExtenderLookup.Descriptor> descriptorMap) {
        super(Bundle.RestartExtenderAction_name());
        // The action command is the fixed bundle key rather than the localized name, so it stays
        // the same in every locale.
        this.putValue(ACTION_COMMAND_KEY, ID);

        this.lm = lm;
        this.userRightsFeature = userRightsFeature;
        this.descriptorMap = descriptorMap;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = this.getValue("Component");
        if (obj instanceof CardPanel) {
            final CardPanel cardPanel = (CardPanel) obj;
            // The map is read inside the posted task, so a panel removed from the map between the
            // click and the task's run is skipped.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                if (descriptorMap.containsKey(cardPanel)) {
                    final ExtenderLookup.Descriptor descr = descriptorMap.get(cardPanel);
                    final ExtenderData extenderData = descr.getExtenderData();
                    if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                        ExtenderRestartProvider.restart(lm, extenderData, false);
                    }
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        final Object obj = this.getValue("Component");
        if (obj instanceof CardPanel) {
            CardPanel cardPanel = (CardPanel) obj;
            if (descriptorMap.containsKey(cardPanel)) {
                final ExtenderLookup.Descriptor descr = descriptorMap.get(cardPanel);
                final ExtenderData extenderData = descr.getExtenderData();
                if (null != extenderData && !extenderData.isStatusTransparentFixPort()) {
                    // User rights count only at this point: a panel that passes every data check
                    // is still disabled for non-admins.
                    return userRightsFeature.isAdmin();
                }
            }
        }
        return false;
    }
}
