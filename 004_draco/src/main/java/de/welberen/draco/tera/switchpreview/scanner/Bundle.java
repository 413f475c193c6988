/*
 * Looks up the scanner panel's localized labels by key through NbBundle, relative to this class;
 * the private constructor keeps it static-only.
 */
package de.welberen.draco.tera.switchpreview.scanner;

import org.openide.util.NbBundle;

class Bundle {

    static String ScannerCpuPanel_deselectAll() {
        return NbBundle.getMessage(Bundle.class, "ScannerCpuPanel.deselectAll");
    }

    static String ScannerCpuPanel_scanTime() {
        return NbBundle.getMessage(Bundle.class, "ScannerCpuPanel.scanTime");
    }

    static String ScannerCpuPanel_selectAll() {
        return NbBundle.getMessage(Bundle.class, "ScannerCpuPanel.selectAll");
    }

    private Bundle() {
    }
}
