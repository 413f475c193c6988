/*
 * Tracks which function-key entries of the configuration model refer to the edited macro object,
 * so a definition button panel knows when local changes exist. A model property listener
 * registered in the constructor records matching indices in changedItems, moves indices whose key
 * was cleared to zero into deletedItems, and pokes the panel through handleChanged.
 * shouldBeEnabled reads these lists and the function-key data to report whether anything is still
 * changed. The delegate's own handleChanged prunes deletedItems once their entries stop matching
 * the local-changes threshold, detaching both listeners.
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
import java.util.logging.Logger;

public final class MacroButtonPanelDelegate<T extends DataObject & BaseObject & CommitRollback>
        implements ChangedListener {

    private static final Logger LOG = Logger.getLogger(MacroButtonPanelDelegate.class.getName());
    private final LookupModifiable lm;

    /**
     * List focuses on indices which already have changed.
     *
     */
    private List<Integer> changedItems = new ArrayList<>();
    /**
     * Indices whose key was reset to zero after being tracked; this delegate listens on them until
     * handleChanged prunes them.
     */
    private List<Integer> deletedItems = new ArrayList<>();

    private DefinitionButtonPanel definitionButtonPanel;

    /**
     * The model is looked up once here to register the listener; the listener itself looks it up
     * again on every event.
     */
    public MacroButtonPanelDelegate(LookupModifiable lm, final ObjectReference<T> objectReference, DefinitionButtonPanel definitionButtonPanel) {
        this.lm = lm;
        this.definitionButtonPanel = definitionButtonPanel;
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // listen on both usage (key/combination) and function (parameter) so the
        // change state is always correct!
        model.addPropertyChangeListener(Arrays.asList("FunctionKeyData.Key", "FunctionKeyData.Parameter"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                T object = objectReference.getObject();
                // Only indexed events are handled, because the index is needed to locate the
                // FunctionKeyData entry.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    Integer index = IndexedPropertyChangeEvent.class.cast(evt).getIndex();
                    final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

                    if (model != null && object != null && index >= 0) {

                        FunctionKeyData fkd = model.getConfigData().getFunctionKeyData(index);
                        // Only the low 16 bits of the key are compared, e.g. key 0x12345 gives id
                        // 0x2345.
                        int id = 0xFFFF & fkd.getKey();
                        // A key id equal to the object's OId plus one marks the entry as belonging
                        // to this object, e.g. OId 4 matches id 5; the contains check prevents
                        // registering the panel twice for one index.
                        if (id == ((OIDable) object).getOId() + 1 && !changedItems.contains(index)) {
                            fkd.addChangedListener(definitionButtonPanel);
                            changedItems.add(index);
                            definitionButtonPanel.handleChanged(null);
                        } else if (id == 0) {
                            // A tracked index that is cleared moves to deletedItems, and this
                            // delegate listens on it so handleChanged can later drop it.
                            if(changedItems.contains(index)) {
                                fkd.addChangedListener(MacroButtonPanelDelegate.this);
                                deletedItems.add(index);
                                if(!changedItems.isEmpty()) {
                                    definitionButtonPanel.handleChanged(null);
                                }
                                // Because index is an Integer, this calls remove(Object) and drops
                                // the value, not the element at that position.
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
        // Notifies the panel once at construction so its state reflects the lists before any model
        // event arrives.
        definitionButtonPanel.handleChanged(null);
    }

    /**
     * Returns true when any function-key entry, or any deleted index, equals the local-changes
     * threshold; without a model it returns false.
     */
    public boolean shouldBeEnabled() {
        synchronized (this) {
            boolean changed = false;
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            if(model != null && changedItems != null) {

                for (FunctionKeyData fkd : model.getConfigData().getFunctionKeyDatas()) {
                    changed = fkd.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    if(changed) {
                        return changed;
                    }
                }
                if(!changed) {
                    for(Integer index : deletedItems) {
                        FunctionKeyData fkd = model.getConfigData().getFunctionKeyData(index);
                        changed = fkd.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        if(changed) {
                            break;
                        }
                    }
                }
                return  changed;
            } else {
                return false;
            }
        }
    }

    /**
     * Called for deleted entries this delegate is registered on.
     */
    @Override
    public void handleChanged (ChangedEvent ce)
    {
        // Removal goes through the iterator so the list can shrink while it is walked.
        Iterator<Integer> iter = deletedItems.iterator();
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        if(model != null) {
            FunctionKeyData fkd;
            while (iter.hasNext()) {
                fkd = model.getConfigData().getFunctionKeyData(iter.next());
                // Entries that no longer match the local-changes threshold lose both listeners and
                // leave deletedItems.
                if (!fkd.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                    fkd.removeChangedListener(this);
                    fkd.removeChangedListener(definitionButtonPanel);
                    iter.remove();
                }
            }
        }

    }
}
