package de.welberen.draco.common.feature;

/**
 * Indicates that an object can be closed.
 * For example: TabbedPanes. The {@link JTabbedPane} by default does not provide the functionality to close
 * the opend tabs. By implementing this Feature it is possible to close tabs.
 * 
 *
 */
public interface CloseableFeature {
    /**
     * Returns true if the object is closeable
     * @return 
     */
    public boolean isCloseable();    
}
