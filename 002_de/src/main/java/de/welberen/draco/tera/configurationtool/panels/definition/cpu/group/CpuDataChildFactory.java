/*
 * Supplies the child nodes of a CPU tree. With a null key it returns the groups that have no
 * parent group. With a group key it returns every CPU and group whose group is that key. populate
 * fills a cached list from the config data manager, and createKeys hands out a copy of that list.
 * A listener on the model repopulates and refreshes the children on the Swing thread after group
 * changes, internal changes and certain status transitions.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;

public class CpuDataChildFactory extends ChildFactory.Detachable<CpuData> {

    private static final System.Logger LOG = System.getLogger(CpuDataChildFactory.class.getName());
    /**
     * Source of the config data model, and also passed to each created node.
     */
    private final LookupModifiable lm;
    /**
     * The parent group of these children. Null means the top level.
     */
    private final CpuData key;
    /**
     * Cached keys, filled by populate and read by createKeys.
     */
    private final List<CpuData> items = new ArrayList<>();

    public CpuDataChildFactory(LookupModifiable lm, CpuData key) {
        this.lm = lm;
        this.key = key;
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        model.addPropertyChangeListener(Arrays.asList(new String[]{
            "CpuData.Group",
            "CpuData.InternalChange",
            "CpuData.Status"
        }), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Work is deferred with invokeLater, so populate and refresh run on the Swing
                // event thread whatever thread fired the event.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    @SuppressWarnings(value = "unchecked")
                    public void run() {
                        // For status changes, a refresh happens only in three cases: the NEW bit
                        // becomes set, the status drops to 0 from a value with the DELETE or NEW
                        // bit, or the status moves between zero and non-zero in either direction.
                        // Example: old 0, new NEW takes the first branch.
                        if ("CpuData.Status".equals(evt.getPropertyName())) {
                            if (Utilities.areBitsSet((int) Integer.class.cast(evt.getNewValue()), TeraConstants.Cpu.Status.NEW)
                                    && !Utilities.areBitsSet((int) Integer.class.cast(evt.getOldValue()), TeraConstants.Cpu.Status.NEW)) {
                                populate();
                                // refresh(true) asks ChildFactory to recompute the keys
                                // immediately from the freshly populated list.
                                refresh(true);
                            } else if ((int) Integer.class.cast(evt.getNewValue()) == 0
                                    && (Utilities.areBitsSet((int) Integer.class.cast(evt.getOldValue()), TeraConstants.Cpu.Status.DELETE)
                                    || Utilities.areBitsSet((int) Integer.class.cast(evt.getOldValue()), TeraConstants.Cpu.Status.NEW))) {
                                populate();
                                refresh(true);
                            } else if (((int) Integer.class.cast(evt.getNewValue()) != 0
                                    && (int) Integer.class.cast(evt.getOldValue()) == 0)
                                    || ((int) Integer.class.cast(evt.getNewValue()) == 0
                                    && (int) Integer.class.cast(evt.getOldValue()) != 0)) {
                                populate();
                                refresh(true);
                            }
                        } else if ("CpuData.Group".equals(evt.getPropertyName())
                                || "CpuData.InternalChange".equals(evt.getPropertyName())) {
                            populate();
                            refresh(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void addNotify() {
        super.addNotify();
        // Fills the cache before the first createKeys call, because createKeys only copies items.
        populate();
    }

    @Override
    protected boolean createKeys(List<CpuData> toPopulate) {
        toPopulate.addAll(items);
        // Returning true tells ChildFactory that the key list is complete.
        return true;
    }

    private void populate() {
        items.clear();
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Only entries returned for the ACTIVE and NEW status constants are considered.
        for (final CpuData cpuData : model.getConfigDataManager().getCpusAndGroups(TeraConstants.Cpu.Status.ACTIVE, TeraConstants.Cpu.Status.NEW)) {
            // A top level factory keeps entries that have no group and are groups themselves. A
            // group factory keeps every entry whose group equals its key, whether CPU or group.
            // Example: an ungrouped CPU appears nowhere, and an ungrouped group appears at the top
            // level.
            if ((cpuData.getGroupData() == null && key == null)
                    || (cpuData.getGroupData() != null && cpuData.getGroupData().equals(key))) {
                if ((key != null || cpuData.isGroup())) {
                    items.add(cpuData);
                }
            }
        }
    }

    @Override
    protected Node createNodeForKey(CpuData key) {
        Node result = null;
        try {
            // If the node cannot be built, the IntrospectionException is logged and null is
            // returned. ChildFactory then creates no node for that key.
            result = new CpuDataNode(lm, key);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        return result;
    }
}
