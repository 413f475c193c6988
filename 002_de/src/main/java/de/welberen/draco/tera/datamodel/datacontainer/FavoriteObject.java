/*
 * Declares access to per-person favorite targets, both as int values and as CpuData objects,
 * singly or all at once.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.util.Collection;

public interface FavoriteObject {

    public int getFavorite(int person);

    public void setFavorite(int person, int target);

    public CpuData getFavoriteData(int person);

    public Collection<CpuData> getFavoriteDatas();

    public void setFavoriteData(int person, CpuData cpuData);

}
