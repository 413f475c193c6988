/*
 * Base for I/O update panels: it keeps the LookupModifiable passed at construction, and subclasses
 * supply component setup and the start of the update.
 */
package de.welberen.draco.tera.firmware.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;

import javax.swing.JPanel;

abstract class UpdateIOPanel extends JPanel {

    private final LookupModifiable lm;

    UpdateIOPanel(final LookupModifiable lm) {
        super();
        this.lm = lm;
    }

    protected LookupModifiable getLookupModifiable() {
        return lm;
    }

    abstract void initComponent();

    abstract void startUpdateProcess();

}
