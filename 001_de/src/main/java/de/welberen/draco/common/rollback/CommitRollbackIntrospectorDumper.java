/*
 * Builds a text tree of a CommitRollback's pending changes and logs it at INFO. An introspector is
 * obtained from the factory, and dumpTxtImpl recurses through it. Each node prints its
 * identification, then a Changes section listing every property with its stored values, then a
 * Dependants section that recurses into each dependent introspector. The delimiter string grows
 * with depth so that branch markers line up.
 */
package de.welberen.draco.common.rollback;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dumps a commit rollbacks changed state.
 * <p>
 * This dumps changes of a {@code CommitRollback} to {@code LOG.log(Level.INFO)}.
 */
public final class CommitRollbackIntrospectorDumper {

    private static final Logger LOG = Logger.getLogger(CommitRollbackIntrospectorDumper.class.getName());

    private CommitRollbackIntrospectorDumper() {
    }

    public static void dump(final CommitRollback commitRollback) {
        final CommitRollbackIntrospector introspector = CommitRollbackIntrospectorFactory.createIntrospector(commitRollback);
        // Nothing is logged when no factory supports the object's class.
        if (null == introspector) {
            return;
        }

        // Holding the class lock serializes dumps, so two concurrent dumps never interleave their
        // introspection and output.
        synchronized (CommitRollbackIntrospectorDumper.class) { // nichts anderes soll rummischen wenn wir gerade mit dem dumpen beschäftigt sind
            dumpTxt(introspector);
        }
    }

    private static void dumpTxt(final CommitRollbackIntrospector cri) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Date: ").append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH).format(System.currentTimeMillis()));
        sb.append('\n');
        dumpTxtImpl(sb, cri, null);
        LOG.log(Level.INFO, sb.toString());
    }

    private static void dumpTxtImpl(final StringBuilder sb, final CommitRollbackIntrospector cri, final String delim) {
        if (null == sb || null == cri) {
            return;
        }

        // A null delimiter marks the root call, which restarts with an empty prefix so the
        // recursion never has to handle null.
        if (null == delim) { // if null -> handle as root node
            dumpTxtImpl(sb, cri, "");
            return;
        }

        final Iterator<PropertyObject> localChanges = cri.getLocalChanges().iterator();
        final Iterator<CommitRollbackIntrospector> dependentIntrospectors = cri.getDependentIntrospectors().iterator();
        
        sb.append(cri.getIdentification()).append('\n');
        if (localChanges.hasNext()) {
            sb.append(delim);
            // Chooses " +" when a Dependants section will follow this one and " *" when Changes is
            // the last section of the node.
            if (dependentIntrospectors.hasNext()) {   // linear indent still needed
                sb.append(" +");                      // indent insertion point
            } else {
                sb.append(" *");                      // indent insertion point
            }
            sb.append("- Changes:\n");
        }
        while (localChanges.hasNext()) {
            final StringBuilder sbIndent = new StringBuilder(delim);
            final PropertyObject propertyObject = localChanges.next();

            // Keeps a vertical bar in the column leading to the later Dependants branch; otherwise
            // that column is blank.
            if (dependentIntrospectors.hasNext()) {  // linear indent still needed
                sbIndent.append(" |  ");             // indent insertion point
            } else {
                sbIndent.append("    ");             // indent insertion point
            }
            sb.append(sbIndent);                     // delimiter with concrete indent
            // The last property gets " *- " and the others " +- ". For example, a root with no
            // dependants and a single property name prints four spaces then " *- name:", and its
            // values are indented by eight spaces.
            if (localChanges.hasNext()) {
                sb.append(" +- ");                   // indent insertion point
                sbIndent.append(" |  ");             // indent insertion point
            } else {
                sb.append(" *- ");                   // indent insertion point
                sbIndent.append("    ");             // indent insertion point
            }
            sb.append(propertyObject.getProperty());
            for (int index : propertyObject.getIndizes()) {
                sb.append('[').append(index).append(']');
            }
            sb.append(":\n");
            // Each entry of the property's value map is printed as "key: value" under the
            // property, using the same last-or-not marker rule.
            final Iterator<Map.Entry<Integer, Object>> valueEntry = propertyObject.getValueMap().entrySet().iterator();
            while (valueEntry.hasNext()) {
                final Map.Entry<Integer, Object> entry = valueEntry.next();

                sb.append(sbIndent);                // delimiter with concrete indent
                if (valueEntry.hasNext()) {
                    sb.append(" +- ");              // indent insertion point
                } else {
                    sb.append(" *- ");              // indent insertion point
                }
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }

        }

        if (dependentIntrospectors.hasNext()) {
            // Dependants is always the last section of a node, so it always gets the closing
            // marker.
            sb.append(delim).append(" *- Dependants:\n");
        }

        while (dependentIntrospectors.hasNext()) {
            final CommitRollbackIntrospector dcri = dependentIntrospectors.next();
            final StringBuilder sbDelim = new StringBuilder(delim);

            sb.append(delim).append("    ");        // delimiter with previous delimiter
            if (dependentIntrospectors.hasNext()) {
                sb.append(" +- ");                  // indent insertion point
                // A child that has later siblings gets a prefix carrying a vertical bar so the
                // sibling branch stays connected; the last child gets blank padding of the same
                // width.
                sbDelim.append("     |  ");          // indent by changes and dependants
            } else {
                sb.append(" *- ");                  // indent insertion point
                sbDelim.append("        ");          // indent only by changes
            }
            dumpTxtImpl(sb, dcri, sbDelim.toString());
        }
    }

    /**
     * @param cri
     */
    private static void dumpHtml(final CommitRollbackIntrospector cri) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<html>")
                .append("<head><title>State of CommitRollback at ")
                .append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH).format(System.currentTimeMillis()))
                .append("</title></head>")
                .append("<body>");

    }

    private static void dumpHtml() {
    }

}
