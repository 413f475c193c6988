/*
 * Keeps one shared TeraSwitchDataModel per hostname behind a singleton. The first request for a
 * hostname builds, connects and caches a model, and later requests return that same instance.
 * remove only drops the map entry and returns the model without closing it.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.HashMap;
import java.util.Map;

public class TeraSwitchDataModelManager {

    private static final TeraSwitchDataModelManager INSTANCE = new TeraSwitchDataModelManager();
    /**
     * Keys are the hostname strings exactly as passed, so two spellings of one host get separate
     * models.
     */
    private static final Map<String, TeraSwitchDataModel> MODELMAP = new HashMap<>();

    public static TeraSwitchDataModelManager getInstance() {
        return INSTANCE;
    }

    public TeraSwitchDataModel getModel(String hostname) throws ConfigException, BusyException {
        TeraSwitchDataModel model = MODELMAP.get(hostname);
        if (model == null) {
            model = new TeraSwitchDataModel();
            model.setPingEnabled(false);
            model.setEventsEnabled(false);

            // If connecting throws, nothing has been cached yet, so the next call for that
            // hostname starts over with a new model.
            model.setConnection(hostname);
            model.setLevel(12);

            MODELMAP.put(hostname, model);

            // The address resolved from the hostname is stored as the host address in both current
            // network data entries.
            final byte[] hostAddress = IpUtil.getAddressByte(hostname);
            model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().setHostAddress(hostAddress);
            model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().setHostAddress(hostAddress);
        }
        return model;
    }

    public TeraSwitchDataModel remove(String hostname) {
        return MODELMAP.remove(hostname);
    }

}
