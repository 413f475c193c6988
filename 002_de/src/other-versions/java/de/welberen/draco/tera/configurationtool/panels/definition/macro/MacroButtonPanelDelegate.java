/*
 * Tracks function key entries in the configuration that become linked to or unlinked from the
 * selected object, so the definition button panel can tell whether macros have local changes. An
 * indexed property listener on the configuration model reads the entry that changed. A key equal
 * to the object's OId plus one adds that index to changedItems, and a zero key either moves a
 * tracked index to deletedItems or starts tracking it. Each step registers the panel or this
 * delegate on the entry and asks the panel to refresh. shouldBeEnabled reports whether any entry
 * equals THRESHOLD_UI_LOCAL_CHANGES, and handleChanged drops deleted indices whose entry no longer
 * does.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MacroButtonPanelDelegate<T extends DataObject & BaseObject & CommitRollback> implements ChangedListener {
        
    private final LookupModifiable lm;
    /**
     * Indices of tracked function key entries, each with the button panel registered as its change
     * listener; contains and remove work on Integer values, not positions.
     */
    private List<Integer> changedItems = new ArrayList<>();
    /**
     * Indices that lost their key after being tracked; handleChanged removes them once their entry
     * no longer equals the threshold constant.
     */
    private List<Integer> deletedItems = new ArrayList<>();
    private final DefinitionButtonPanel definitionButtonPanel;

    public MacroButtonPanelDelegate(LookupModifiable lm, final ObjectReference<T> objectReference, DefinitionButtonPanel definitionButtonPanel) {
        this.lm = lm;
        this.definitionButtonPanel = definitionButtonPanel;
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        model.addPropertyChangeListener(Arrays.asList("FunctionKeyData.Key", "FunctionKeyData.Parameter"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                final T object = objectReference.getObject();
                // Only indexed events are handled, because the index says which function key entry
                // changed.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    final Integer index = ((IndexedPropertyChangeEvent) IndexedPropertyChangeEvent.class.cast(evt)).getIndex();
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                    if (model != null && object != null && index >= 0) {
                        final FunctionKeyData fkd = model.getConfigData().getFunctionKeyData(index);
                        // Masking keeps the low 16 bits; for an object with OId 7, an entry whose
                        // key has low bits 8 counts as assigned to it.
                        final int id = 0xffff & fkd.getKey();

                        if (id == ((OIDable) object).getOId() + 1 && !changedItems.contains(index)) {
                            fkd.addChangedListener(definitionButtonPanel);
                            changedItems.add(index);
                            definitionButtonPanel.handleChanged(null);
                        } else if (id == 0) {
                            if (changedItems.contains(index)) {
                                fkd.addChangedListener(MacroButtonPanelDelegate.this);
                                deletedItems.add(index);
                                if (!changedItems.isEmpty()) {
                                    definitionButtonPanel.handleChanged(null);
                                }
                                // index is an Integer, so this removes the element with that
                                // value, not the element at that position.
                                changedItems.remove(index);
                            } else {
                                fkd.addChangedListener(definitionButtonPanel);
                                changedItems.add(index);
                                definitionButtonPanel.handleChanged(null);
                            }
                        }
                    }
                }
            }

        });

        // Makes the panel evaluate its state once when the delegate is built.
        definitionButtonPanel.handleChanged(null);

    }

    public boolean shouldBeEnabled() {
        synchronized (this) {
            boolean changed = false;
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            if(model != null && changedItems!= null) {
                for (final FunctionKeyData fkd : model.getConfigData().getFunctionKeyDatas()) {
                    // The assignment inside the condition keeps the result, so the loop stops at
                    // the first entry equal to the constant and returns true.
                    if (changed = fkd.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                        break;
                    }
                }
                if (!changed) {
                    // Deleted entries are checked only when no entry in the full list matched.
                    Iterator<Integer> iter = deletedItems.iterator();
                    while (iter.hasNext()) {
                        Integer index = iter.next();
                        final FunctionKeyData fkd = model.getConfigData().getFunctionKeyData(index);
                        if (changed = fkd.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                            break;
                        }
                    }
                }
                return changed;
            } else {
                // Without a config model in the lookup the answer is false.
                return false;
            }
        }
    }
    
    @Override
    public void handleChanged(ChangedEvent ce) {
        Iterator<Integer> iter = deletedItems.iterator();
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if(model != null) {
            while (iter.hasNext()) {
                Integer index = iter.next();
                final FunctionKeyData fkd = model.getConfigData().getFunctionKeyData(index);
                // An entry that no longer equals the threshold constant loses both listeners and
                // leaves deletedItems.
                if (!fkd.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                    fkd.removeChangedListener(this);
                    fkd.removeChangedListener(definitionButtonPanel);
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that List.remove would cause inside this loop.
                    iter.remove();
                }
            }
        }
    }
    
}
