/*
 * Returns localized labels from this package's NbBundle resources, keyed by the MatrixChildren.*
 * names; MatrixChildren uses them as the type of master, slave, snmp and plain matrix entries.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import org.openide.util.NbBundle;

class Bundle {

    static String MatrixChildren_masterCpu() {
        return NbBundle.getMessage(Bundle.class, "MatrixChildren.masterCpu");
    }

    static String MatrixChildren_matrix() {
        return NbBundle.getMessage(Bundle.class, "MatrixChildren.matrix");
    }

    static String MatrixChildren_slaveCpu() {
        return NbBundle.getMessage(Bundle.class, "MatrixChildren.slaveCpu");
    }

    static String MatrixChildren_snmp() {
        return NbBundle.getMessage(Bundle.class, "MatrixChildren.snmp");
    }

    private Bundle() {
    }
}
