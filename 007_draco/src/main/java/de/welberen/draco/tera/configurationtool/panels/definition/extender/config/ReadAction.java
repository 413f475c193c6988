/*
 * Reads an extender's configuration from the switch into the referenced ExtenderData when the base
 * action calls read(). It resolves the switch model from the lookup and computes the address
 * levels. For the duration of ConfigUtilities.readConfig it places an indeterminate status bar
 * item in the lookup. Any path that does not end in a successful read shows the same error
 * message.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.config;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.AbstractReadAction;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the configuration of the referenced extender from the switch.
 */
public class ReadAction extends AbstractReadAction {

    private static final Logger LOG = Logger.getLogger(ReadAction.class.getName());

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;

    /**
     * Constructs the ReadAction.
     *
     * @param lm
     * @param objectReference
     */
    public ReadAction(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        super(Bundle.ReadAction_name());

        this.lm = lm;
        this.objectReference = objectReference;
    }

    /**
     * Determines level1 and level2 of the referenced CON or CPU extender and
     * reads its configuration. Shows an error message if reading was not
     * successful.
     */
    @Override
    protected void read() {
        boolean successful = false;
        // Every failed check below leaves successful false and so ends in the error message:
        // missing lookup or reference, wrong extender type, fixed port, or a negative level.
        if (lm != null && objectReference != null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();
            if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                if (level1 > -1 && level2 > -1) {
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ReadAction_reading());
                    try {
                        // The status provider stays in the lookup only while readConfig runs; the
                        // finally block removes it even when an exception is thrown.
                        lm.addLookupItem(componentProvider);
                        successful = ConfigUtilities.readConfig(model, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        // The exception is only logged; successful stays false, so the user still
                        // gets the error message below.
                        LOG.log(Level.SEVERE, null, ex);
                    } finally {
                        lm.removeLookupItem(componentProvider);
                    }
                }
            }
        }
        // Also reached when readConfig returned false, for example when the device sent no data.
        if (!successful) {
            showMessage(Bundle.ReadAction_error_message(), Bundle.ReadAction_reading());
        }
    }

}
