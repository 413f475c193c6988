package de.welberen.draco.common.transform;

/**
 * Converts objects from a given source type to a given target type.
 * 
 */
public interface ObjectTransformer {
    /**
     * Marker interface for the information for a prepared transformer.
     * 
     */
    public static interface Information {
    }
    
    /**
     * Transformer that has to be prepared with an information object before use.
     * 
     */
    public static interface Prepared extends ObjectTransformer {
        /**
         * Prepares the transformer with the given information.
         * 
         * @param prep
         *            the information to prepare the transformer with
         */
        void prepare(Information prep);
    }
    
    /**
     * Converts the given <i>host</i> instance to a target instance and returns it.
     * 
     * @param host
     *            the host instance to convert
     * @return the new instance
     */
    Object transform(Object host);
}
