/*
 * Caches one connected TeraSwitchDataModel per hostname, so repeated requests for the same host
 * reuse a single model. getModel creates, configures and connects a model on first use, and remove
 * drops it from the cache.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

public class TeraSwitchDataModelManager {
    
    private static final TeraSwitchDataModelManager INSTANCE = new TeraSwitchDataModelManager();
    
    /**
     * Static, so the cache is shared by the singleton and by any instance made through the public
     * constructor.
     */
    private static final Map<String,TeraSwitchDataModel> MODELMAP = new HashMap<>();

    public TeraSwitchDataModelManager() {
    }

    public static TeraSwitchDataModelManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * The model is stored only after setConnection and setLevel succeed; if either throws, nothing
     * is cached and the next call tries again.
     */
    public TeraSwitchDataModel getModel(String hostname) throws ConfigException, BusyException {
        TeraSwitchDataModel model = MODELMAP.get(hostname);
        if (model==null) {
            model = new TeraSwitchDataModel();
            model.setPingEnabled(false);
            model.setConnection(hostname);
            model.setLevel(10);
            MODELMAP.put(hostname, model);
        }
        return model;
    }
    
    /**
     * Returns the removed model, or null if none was cached; the model's connection is not closed
     * here.
     */
    public TeraSwitchDataModel remove(String hostname) {
        return MODELMAP.remove(hostname);
    }
    
}
