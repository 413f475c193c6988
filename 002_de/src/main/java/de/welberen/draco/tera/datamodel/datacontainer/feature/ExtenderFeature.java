package de.welberen.draco.tera.datamodel.datacontainer.feature;

import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.Collection;

/**
 * Indexed access to extender data. setExtenderData replaces the entry at the given index.
 */
public interface ExtenderFeature {

    ExtenderData getExtenderData(int index);

    Collection<ExtenderData> getExtenderDatas();

    void setExtenderData(int index, ExtenderData d);
}
