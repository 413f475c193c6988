/*
 * Keeps one TeraSwitchDataModel per host name in a static map behind a single shared instance;
 * getModel creates and connects a model on first request, and remove forgets it.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

public class TeraSwitchDataModelManager {

    private static TeraSwitchDataModelManager INSTANCE = new TeraSwitchDataModelManager();

    private static Map<String, TeraSwitchDataModel> modelMap = new HashMap<String, TeraSwitchDataModel>();

    public static TeraSwitchDataModelManager getInstance() {
        return INSTANCE;
    }

    public TeraSwitchDataModel getModel(String hostname) throws ConfigException, BusyException {
        TeraSwitchDataModel model = modelMap.get(hostname);

        // A new model is stored only after setConnection succeeds, so a failed connect leaves no
        // entry and the next call retries.
        if (model == null) {
            model = new TeraSwitchDataModel();
            model.setConnection(hostname, false);
            model.setLevel(10);
            modelMap.put(hostname, model);
        }

        return model;
    }

    public TeraSwitchDataModel remove(String hostname) {
        return modelMap.remove(hostname);
    }
}
