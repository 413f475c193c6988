/*
 * Collects the progress steps of one extender update, tied to a port and module number fixed at
 * construction. Steps live in a HashMap under ids chosen by the caller, so adding a step with an
 * existing id replaces the earlier one, and getStep returns null for an id that was never added.
 * Step is a nested value with index, type, timestamp and message and has no setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

/** Extender update state data.
 */
public class ExtenderUpdateStateData {
    
    private Map<Integer, Step> steps = new HashMap<>();
    
    private int port;
    private int module;
    
    public ExtenderUpdateStateData(final int port, final int module) {
        this.port = port;
        this.module = module;
    }
    
    public void addStep(final int id, final Step step) {
        steps.put(id, step);
    }
    
    public Step getStep(final int id) {
        return steps.get(id);
    }
    
    public int getModule() {
        return module;
    }

    public int getPort() {
        return port;
    }
    
    public static final class Step {
    
        private int index;
        private int type;
        private LocalDateTime date;
        private String message;
        
        public Step(final int index, final int type, final LocalDateTime date, final String message) {
            this.index = index;
            this.type = type;
            this.date = date;
            this.message = message;
        }
        
        public int getIndex() {
            return index;
        }

        public LocalDateTime getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public int getType() {
            return type;
        }

    }
    
}
