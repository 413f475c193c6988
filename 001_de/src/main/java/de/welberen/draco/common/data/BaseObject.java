package de.welberen.draco.common.data;

import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.rollback.CommitRollback;

/**
 * Marker interface indicating, that a class can be "saved" and rolled-back.
 */
public interface BaseObject extends OIDable, CommitRollback {

}
