/*
 * Builds the device picker for operator consoles. It looks up the TeraSwitchDataModel in the given
 * lookup, takes its active consoles from the config data manager, and wraps them in a
 * DeviceComponent typed to ConsoleData. The class has only this static factory, and its private
 * constructor blocks instances.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.editor.DeviceComponent;

import java.util.Collection;

public final class OperatorConsolePanel {
  private OperatorConsolePanel() {
  }
  
  public static DeviceComponent<ConsoleData> create(LookupModifiable lm) {
    TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
    Collection<ConsoleData> consoles = model.getConfigDataManager().getActiveConsoles();
    return new DeviceComponent<ConsoleData>(
            Bundle.OperatorConsolePanel_operatorConsole(),
            100,
            false,
            consoles,
            new DataObject.IdNameObjectTransformer(5, "   "),
            ConsoleData.class);
  }
}
