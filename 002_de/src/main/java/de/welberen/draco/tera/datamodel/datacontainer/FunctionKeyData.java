/*
 * Keeps a keyboard function-key definition, a key code and a parameter, as an AbstractData with
 * change events and commit/rollback support. Each setter fires a property change with the old and
 * new value, and rollbackImplImpl restores a property by name through those same setters. readData
 * and writeData move the two integers through the configuration stream in one fixed order, key
 * then parameter. readData drops a read value when isPropertyChangedByUI reports that property as
 * changed.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.lang.System.Logger.Level;

/**
 * Tastatur Funktions-Tasten Definition.
 */
public final class FunctionKeyData extends AbstractData implements Communicatable {

    private final static java.lang.System.Logger LOG = System.getLogger(FunctionKeyData.class.getName());

    public static final String PROPERTY_BASE = "FunctionKeyData.";

    private int key;
    
    public static final String FIELD_KEY = "Key";
    public static final String PROPERTY_KEY = PROPERTY_BASE + FIELD_KEY;

    private int parameter;
    public static final String FIELD_PARAMETER = "Parameter";
    public static final String PROPERTY_PARAMETER = PROPERTY_BASE + FIELD_PARAMETER;

    public FunctionKeyData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);

        initCommitRollback();
    }

    public int getParameter() {
        return parameter;
    }

    public void setParameter(final int parameter) {
        final int old = this.parameter;
        this.parameter = parameter;
        // The event carries old and new values; rollbackImplImpl later gets the old one back as
        // oldValue.
        firePropertyChange(PROPERTY_PARAMETER, old, this.parameter);
    }

    public int getKey() {
        return key;
    }

    public void setKey(final int key) {
        final int old = this.key;
        this.key = key;
        firePropertyChange(PROPERTY_KEY, old, this.key);
    }
    
    /**
     * Dispatches on property name to the matching setter with the cast old value, so the restore
     * fires a new change event; an unmatched name changes nothing.
     */
    @Override
    protected void rollbackImplImpl(final String property, final int[] indizes, final Object oldValue) {
        if (PROPERTY_PARAMETER.equals(property)) {
            setParameter(Integer.class.cast(oldValue));
        }
        else if (PROPERTY_KEY.equals(property)) {
            setKey(Integer.class.cast(oldValue));
        }
    }
    
    /**
     * Writes key then parameter, the same order readData reads them, since the stream carries no
     * field names.
     */
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
       final Level level = Level.DEBUG;
        final boolean log = LOG.isLoggable(level);
        
        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_KEY);
        }
        cfgWriter.writeInteger(getKey());

        if (log) {
            LOG.log(level, "writing {0}.{1}", getFqn(), FIELD_PARAMETER);
        }
        cfgWriter.writeInteger(getParameter());
    }

    /**
     * Both values are read as integers in the same order that writeData writes them.
     */
    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level level = Level.DEBUG;
        final boolean log = LOG.isLoggable(level);
        int key;

        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_KEY);
        }
        // The value is read even when it will not be applied, so the stream stays positioned at
        // the parameter that follows.
        key = cfgReader.readInteger();
        // When isPropertyChangedByUI reports the key as changed, the value just read is dropped
        // and the current key is kept.
        if (!isPropertyChangedByUI(PROPERTY_KEY)) {
            setKey(key);
        }

        if (log) {
            LOG.log(level, "reading {0}.{1}", getFqn(), FIELD_PARAMETER);
        }
        int parameter = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PARAMETER)) {
            setParameter(parameter);
        }
    }

}
