/*
 * Base for the data containers: each of its three fire methods logs the change at FINER, records
 * it for rollback under THRESHOLD_LOCAL_CHANGES, and then passes it to the shared
 * CustomPropertyChangeSupport, in that order. Rollback requests come in through the four-argument
 * rollbackImpl. It drops the threshold and hands off to the three-argument hook, which subclasses
 * override to restore the properties they support.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.object.ObjectUtility;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractData extends DefaultCommitRollback {
    private static final Logger LOG = Logger.getLogger(AbstractData.class.getName());
    public static final Threshold THRESHOLD_LOCAL_CHANGES = Threshold.FIVE;
    /**
     * Supplied by the owner and not checked here; if it is null, the first fire call throws only
     * after its rollback entry has already been added.
     */
    private CustomPropertyChangeSupport pcs;
    public AbstractData(CustomPropertyChangeSupport pcs) {
        this.pcs = pcs;
    }
    /**
     * Old and new values are passed on as given, so primitives arrive boxed, and an overriding
     * rollbackImpl must cast the recorded value back to that same type.
     */
    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "setting value.\n\tpropertyName={0}\n\toldValue={1}\n\tnewValue={2}", new Object[] { propertyName, ObjectUtility.formatValue(oldValue), ObjectUtility.formatValue(newValue) });
        }
        addToRollBack(THRESHOLD_LOCAL_CHANGES, propertyName, oldValue, newValue);
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }
    protected final void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "setting value.\n\tpropertyName={0}\n\toldValue={1}\n\tnewValue={2}", new Object[] { propertyName, ObjectUtility.formatValue(oldValue), ObjectUtility.formatValue(newValue) });
        }
        addToRollBack(THRESHOLD_LOCAL_CHANGES, propertyName, oldValue, newValue);
        pcs.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
    }
    /**
     * Unlike the single-index variant, this one also passes the index array to addToRollBack.
     */
    protected final void fireMultiIndexedPropertyChange(String propertyName, int[] indizes, Object oldValue, Object newValue) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "setting value.\n\tpropertyName={0}\n\toldValue={1}\n\tnewValue={2}", new Object[] { propertyName, ObjectUtility.formatValue(oldValue), ObjectUtility.formatValue(newValue) });
        }
        addToRollBack(THRESHOLD_LOCAL_CHANGES, propertyName, oldValue, newValue, indizes);
        pcs.fireMultiIndexedPropertyChange(propertyName, indizes, oldValue, newValue);
    }
    @Override
    protected void rollbackImpl(String propertyName, int[] indizes, Object value, Threshold treshold) {
        rollbackImpl(propertyName, indizes, value);
    }

    /**
     * Default hook: it logs the request at CONFIG and changes nothing, so a property whose class
     * does not override this keeps its current value on rollback.
     */
    protected void rollbackImpl(String propertyName, int[] indizes, Object value) {
        LOG.log(Level.CONFIG, "Ingnoring rollback of {0}", propertyName + Arrays.toString(indizes) + " to the value of " + value);
    }
}
