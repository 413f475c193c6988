/*
 * Records the progress of an update for one extender, identified by a port and a module fixed at
 * construction, as numbered steps that each hold a type, a timestamp and a message.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class ExtenderUpdateStateData {

    /**
     * Keyed by step index: adding a step under an index already present replaces the earlier step,
     * and getStep returns null for an index never added.
     */
    private Map<Integer, Step> steps = new HashMap<>();

    private final int port;
    private final int module;

    public ExtenderUpdateStateData(final int port, final int module) {
        this.port = port;
        this.module = module;
    }

    public void addStep(int index, Step step) {
        steps.put(index, step);
    }

    public Step getStep(int index) {
        return steps.get(index);
    }

    public int getModule() {
        return module;
    }

    public int getPort() {
        return port;
    }

    public static final class Step {

        private final int index;
        private final int type;
        private final LocalDateTime date;
        private final String message;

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
