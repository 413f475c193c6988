/*
 * Supplies the current model's charset as an EncodingFeature. Whenever the model fires its
 * encoding-changed property, this object re-publishes itself in the lookup so that lookup
 * listeners notice the new charset.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.feature.EncodingFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;

public class EncodingPlugin implements EncodingFeature, PropertyChangeListener {

    private final LookupModifiable lm;

    public EncodingPlugin(LookupModifiable lm) {
        this.lm = lm;

        // The listener is registered only if a model is already in the lookup when this object is
        // constructed.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener("ConfigDataModel.encoding.changed", this);
        }
    }

    @Override
    public Charset getCharset() {
        // The model is looked up again on every call rather than being stored.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        return model.getCharset();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        lm.replaceLookupItem(this);
    }

}
