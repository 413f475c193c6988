/*
 * CPU-less wrapper shown by its bundle text; setValueAt treats its null CPU as a request to
 * release the console's connection.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

class DeleteCpuDataStateWrapper extends CpuDataStateWrapper {

    public DeleteCpuDataStateWrapper() {
        super(null, false);
    }

    public String getName() {
        return Bundle.DeleteCpuDataStateWrapper_text();
    }

    @Override
    public String toString() {
        return getName();
    }
}
