package de.welberen.draco.common.feature;

public interface SaveStatusFeature {
    
    /**
     * The values set through setMode and read back through getMode.
     */
    public enum Mode {
        BASIC,
        ALL
    }
    
    /**
     * Chooses whether save runs on the calling thread or is handed to a dispatcher.
     */
    public enum DispatchMode {
        /** use the basic run with the current thread */
        RUN,
        /** use a dispatcher to dispatch the save execution */
        OFF_EDT        
    }
    
    /**
     * Save the current state.
     */
    public void save();
    
    /**
     * Save the current state using the given dispatch mode.
     * @param mode the dispatch mode for the save
     * @return if the saving was successful.
     */
    public boolean save(final DispatchMode mode);
    
    public void setMode(final Mode mode);
    
    public Mode getMode();
    
}
