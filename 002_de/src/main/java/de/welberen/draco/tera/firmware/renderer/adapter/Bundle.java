/*
 * Builds the localized memory-usage text for IO-board cells from two formatted megabyte values.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import org.openide.util.NbBundle;

class Bundle {

    static String IOBoardCellRendererAdapter_memusage(Object mb, Object total_mb) {
        return NbBundle.getMessage(Bundle.class, "IOBoardCellRendererAdapter.memusage", mb, total_mb);
    }

    private Bundle() {
    }
}
