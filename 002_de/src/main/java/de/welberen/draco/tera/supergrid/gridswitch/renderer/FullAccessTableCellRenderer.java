package de.welberen.draco.tera.supergrid.gridswitch.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.supergrid.gridswitch.transformer.FullAccessCpuTransformer;

/**
 * Renderer für die Tabellenspalte mit den Namen der Cpu's bzw. der Konsolen
 */
public class FullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Konstruktor für den Renderer der vollen Zugriffsspalte
     */
    public FullAccessTableCellRenderer(boolean hideValue) {
        // With hideValue true every cell of this column renders empty, because the transformer
        // returns null for all input.
        setObjectTransformer(new FullAccessCpuTransformer(hideValue));
    }
}
