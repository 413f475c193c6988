/*
 * Contract for objects holding numbered favorite slots that point to CPUs, readable as raw int
 * values or as CpuData, with one property name for favorite changes.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.util.Collection;

/**
 * Generisches Interface fuer alle Objekte, welche Favoritenbehuelter haben.
 *
 */
public interface FavoriteObject {

    public static final String PROPERTY_FAVORITE = "FavoriteObject.Favorite";

    public int getFavorite(int favorite);

    public void setFavorite(int port, int favorite);

    public CpuData getFavoriteData(int favorite);

    public Collection<CpuData> getFavoriteDatas();

    public void setFavoriteData(int favorite, final CpuData cpuData);
}
