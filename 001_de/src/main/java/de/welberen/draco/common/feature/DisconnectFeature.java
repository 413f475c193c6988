package de.welberen.draco.common.feature;

/**
 * Feature that can sign if a panel should provide a disconnect button
 */
public interface DisconnectFeature {

}
