package de.welberen.draco.common.rollback;

import java.util.EventObject;

public final class ChangedEvent extends EventObject {

    /**
     * Constructs an ChangedEvent object.
     *
     * @param source The object on which the Event initially occurred.
     */
    public ChangedEvent(Object source) {
        super(source);
    }

    /**
     * Returns null when the source is not a CommitRollback, so callers have to check the result
     * before use.
     */
    public CommitRollback getCommitRollback() {
        if (getSource() instanceof CommitRollback) {
            return CommitRollback.class.cast(source);
        }
        return null;
    }
}
