/*
 * Records the firmware update progress of one extender, identified by port and module, as a set of
 * steps keyed by an integer index. Callers add steps with addStep and read them back by the same
 * index with getStep.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExtenderUpdateStateData {

    /**
     * Keyed by the index passed to addStep, which need not equal the Step's own getIndex() value.
     */
    private Map<Integer, Step> steps = new HashMap<>();
    private int port;
    private int module;

    public ExtenderUpdateStateData(int port, int module) {
        this.port = port;
        this.module = module;
    }

    /**
     * Adding at an index already present replaces the earlier step.
     */
    public void addStep(int index, Step step) {
        steps.put(index, step);
    }

    /**
     * Returns null when no step was added at this index.
     */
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

        private int index;
        private int type;
        private Date date;
        private String message;

        public Step(int index, int type, Date date, String message) {
            this.index = index;
            this.type = type;
            this.date = date;
            this.message = message;
        }

        public int getIndex() {
            return index;
        }

        public Date getDate() {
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
