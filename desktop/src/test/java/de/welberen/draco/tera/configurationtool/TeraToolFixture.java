/*
 * Gives tests what a tool tab would hold: a modifiable lookup backed by one InstanceContent,
 * seeded with the constructor's items, and a defaulted model with one active console and one
 * active CPU. Items added or removed through the LookupModifiable methods appear in getLookup() at
 * once, because the lookup and the methods share that content.
 */
package de.welberen.draco.tera.configurationtool;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * What the tool's tab holds for a configuration: a lookup with the model, and a model made the
 * way File > New makes it, with one console and one CPU a user added.
 */
final class TeraToolFixture implements LookupModifiable {

    private final InstanceContent content = new InstanceContent();
    private final Lookup lookup = new AbstractLookup(content);

    TeraToolFixture(final Object... items) {
        for (Object item : items) {
            content.add(item);
        }
    }

    /**
     * Fills the next free console and the next free CPU of a defaulted model with the ids 3001 and
     * 1001, a name and the active flag.
     */
    static TeraConfigDataModel newConfiguration() {
        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.initDefaults();
        final ConsoleData console = model.getConfigDataManager().getFreeConsole();
        console.setId(3001);
        console.setName("Desk 1");
        console.setStatusActive(true);
        final CpuData cpu = model.getConfigDataManager().getFreeCpu();
        cpu.setId(1001);
        cpu.setName("Studio PC");
        cpu.setStatusActive(true);
        return model;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public void addLookupItem(final Object obj) {
        content.add(obj);
    }

    @Override
    public void removeLookupItem(final Object obj) {
        content.remove(obj);
    }

    @Override
    public void replaceLookupItem(final Object obj) {
        // Removing and then adding puts an item that is already present back in as a new entry, so
        // the lookup reports a change; an item that is absent is simply added.
        content.remove(obj);
        content.add(obj);
    }
}
