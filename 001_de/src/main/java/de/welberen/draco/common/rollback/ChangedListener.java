/*
 * Callback notified with a ChangedEvent when a CommitRollback's changed state is updated.
 */
package de.welberen.draco.common.rollback;

import java.util.EventListener;

public interface ChangedListener extends EventListener {

    void handleChanged(ChangedEvent changedEvent);
}
