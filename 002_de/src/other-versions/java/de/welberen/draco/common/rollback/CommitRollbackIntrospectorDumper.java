/*
 * Writes a text tree of a CommitRollback's pending state to the log at INFO level. dump asks the
 * introspector factory for an introspector and returns quietly if there is none. dumpTxt adds a
 * timestamp header in English and passes a buffer to the recursive dumpTxtImpl. For each
 * introspector, dumpTxtImpl prints its identification, then its local property changes with their
 * keyed values, then recurses into the dependent introspectors with a longer prefix.
 */
package de.welberen.draco.common.rollback;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class CommitRollbackIntrospectorDumper {

    private static final System.Logger LOG = System.getLogger(CommitRollbackIntrospectorDumper.class.getName());
    
    private CommitRollbackIntrospectorDumper() {}

    /**
     * Erzeugt anhand des {@link CommitRollbackIntrospector Introspectors}, insofern es
     * einen gibt, der diesem CommitRollback eine Introspektion ermoeglicht, eine
     * Statusbeschreibung in Textform im log().
     * @param commitRollback
     */
    public static void dump(CommitRollback commitRollback) {
        final CommitRollbackIntrospector introspector = CommitRollbackIntrospectorFactory.createIntrospector(commitRollback);
        if(null == introspector) {
            return;
        }
        // Locking on the class makes concurrent dumps build and log their trees one after another.
        synchronized (CommitRollbackIntrospectorDumper.class) {
            dumpTxt(introspector);
        }
    }

    private static void dumpTxt(CommitRollbackIntrospector cri) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Date: ").append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH).format(Long.valueOf(System.currentTimeMillis())));
        sb.append('\n');
        dumpTxtImpl(sb, cri, null);
        // The whole tree goes out as a single log entry, so its lines stay together.
        LOG.log(System.Logger.Level.INFO, sb.toString());
    }

    private static void dumpTxtImpl(StringBuilder sb, CommitRollbackIntrospector cri, String delim) {
        if (null == sb || null == cri) {
            return;
        } 
        // A null delim marks the top-level call, which restarts with an empty prefix so that the
        // branch below always has a string to prepend.
        if (null == delim) {
            dumpTxtImpl(sb, cri, "");
        } else {
            final Iterator<PropertyObject> localChanges = cri.getLocalChanges().iterator();
            final Iterator<CommitRollbackIntrospector> dependentIntrospectors = cri.getDependentIntrospectors().iterator();

            sb.append(cri.getIdentification()).append('\n');

            // Whether any dependants remain decides the connector: '+' keeps a '|' column open for
            // the dependants block that follows, and '*' closes the branch.
            if (localChanges.hasNext()) {
                sb.append(delim);
                if (dependentIntrospectors.hasNext()) {
                    sb.append(" +");
                } else {
                    sb.append(" *");
                }
                sb.append("- Changes:\n");
            }
            while (localChanges.hasNext()) {
                final StringBuilder sbIndent = new StringBuilder(delim);
                final PropertyObject propertyObject = localChanges.next();
                if (dependentIntrospectors.hasNext()) {
                    sbIndent.append(" |  ");
                } else {
                    sbIndent.append("    ");
                }
                sb.append(sbIndent);
                // '+-' marks a property with more after it and '*-' marks the last one; sbIndent
                // gets a matching '|' or blank column for that property's value lines. Example:
                // with delim "" and dependants present, a middle property prints " |   +-
                // name[0]:" and its values print " |   |   +- 1: x".
                if (localChanges.hasNext()) {
                    sb.append(" +- ");
                    sbIndent.append(" |  ");
                } else {
                    sb.append(" *- ");
                    sbIndent.append("    ");
                }
                sb.append(propertyObject.getProperty());
                // Each index of the property is appended in brackets, in the order getIndizes
                // returns them.
                for (int index : propertyObject.getIndizes()) {
                    sb.append('[').append(index).append(']');
                }
                sb.append(":\n");
                Iterator<Map.Entry<Integer, Object>> valueEntry
                        = propertyObject.getValueMap().entrySet().iterator();
                while (valueEntry.hasNext()) {
                    final Map.Entry<Integer, Object> entry = valueEntry.next();
                    sb.append(sbIndent);
                    if (valueEntry.hasNext()) {
                        sb.append(" +- ");
                    } else {
                        sb.append(" *- ");
                    }
                    sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
                }
            }
            if (dependentIntrospectors.hasNext()) {
                sb.append(delim).append(" *- Dependants:\n");
            }
            while (dependentIntrospectors.hasNext()) {
                final CommitRollbackIntrospector dcri = dependentIntrospectors.next();
                final StringBuilder sbDelim = new StringBuilder(delim);
                // Each dependant's line is the parent prefix plus four spaces and '+-' or '*-',
                // and the recursive call writes the dependant's identification on that line.
                // sbDelim grows by eight characters, with its '|' under the '+' while siblings
                // remain and blanks after the last one.
                sb.append(delim).append("    ");
                if (dependentIntrospectors.hasNext()) {
                    sb.append(" +- ");
                    sbDelim.append("     |  ");
                } else {
                    sb.append(" *- ");
                    sbDelim.append("        ");
                }
                dumpTxtImpl(sb, dcri, sbDelim.toString());
            }
        }
    }

    private static void dumpHtml(CommitRollbackIntrospector cri) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<html><head><title>State of CommitRollback at ").
                append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH).format(Long.valueOf(System.currentTimeMillis()))).
                append("</title></head><body>");
    }

    private static void dumpHtml() {
    }
}
