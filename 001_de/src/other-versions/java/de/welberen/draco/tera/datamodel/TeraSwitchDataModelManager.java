package de.welberen.draco.tera.datamodel;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one TeraSwitchDataModel per hostname in a static map that lives as long as the class. An
 * entry stays until remove is called.
 */
public class TeraSwitchDataModelManager {

    private static final TeraSwitchDataModelManager INSTANCE = new TeraSwitchDataModelManager();
    private static final Map<String, TeraSwitchDataModel> MODELMAP = new HashMap<>();

    public static TeraSwitchDataModelManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Es wird ein <code>TeraSwitchDataModel</code> für den übergebenen
     * Hostname ermittelt. Wurde schon mal eine Verbindung hergestellt, dann wird
     * das zugehörige <code>TeraSwitchDataModel</code> zurückgeliefert. Wurde
     * noch keine Verbindung hergestellt, dann wird eins erzeugt, eine
     * Verbindung hergestellt und zurückgeliefert.
     *
     * @return das <code>TeraSwitchDataModel</code> für den Hostname
     */
    public TeraSwitchDataModel getModel(final String hostname) throws ConfigException, BusyException {
        TeraSwitchDataModel model = MODELMAP.get(hostname);
        if (model == null) {
            model = new TeraSwitchDataModel();
            // The model is cached only after setConnection succeeds. If it throws, nothing is
            // stored and the next call tries again with a new model.
            model.setConnection(hostname, false);
            model.setLevel(10);
            MODELMAP.put(hostname, model);
        }
        return model;
    }

    public TeraSwitchDataModel remove(final String hostname) {
        // Only drops the cache entry and returns the model that was removed, or null if the
        // hostname had none.
        return MODELMAP.remove(hostname);
    }

}
