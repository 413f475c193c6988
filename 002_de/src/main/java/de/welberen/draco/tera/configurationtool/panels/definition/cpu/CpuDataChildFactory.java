/*
 * Supplies the child CPUs for a tree of CPU nodes. With a null key it lists CPUs that have no
 * switch CPU; with a CPU key it lists the CPUs whose switch CPU equals that key. populate rebuilds
 * the cached list and createKeys hands it to the node framework. A model listener repopulates and
 * refreshes on the Swing thread when status changes add CPUs to or remove them from the set.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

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
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;

public class CpuDataChildFactory extends ChildFactory.Detachable<CpuData> {

    private static final System.Logger LOG = System.getLogger(CpuDataChildFactory.class.getName());
    private final LookupModifiable lm;
    private final CpuData key;
    /**
     * Cache filled by populate and copied out by createKeys.
     */
    private final List<CpuData> items = new ArrayList<>();

    public CpuDataChildFactory(final LookupModifiable lm, final CpuData key) {
        this.lm = lm;
        this.key = key;
        // The constructor needs a TeraConfigDataModel in the lookup, since the listener is
        // attached to it right away.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        model.addPropertyChangeListener(Arrays.asList("CpuData.Status.Switch", "CpuData.Status"), new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Repopulation and refresh are deferred to the Swing event thread.
                SwingUtilities.invokeLater(() -> {
                    if ("CpuData.Status".equals(evt.getPropertyName())) {
                        // Refreshes when the NEW bit has just been set, meaning it was clear in
                        // the old value.
                        if (Utilities.areBitsSet(((Integer) evt.getNewValue()), TeraConstants.Cpu.Status.NEW) && !Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Cpu.Status.NEW)) {
                            populate();
                            refresh(true);
                        } else if (Integer.class.cast(evt.getNewValue()) == 0 && (Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Cpu.Status.DELETE) || Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Cpu.Status.NEW))) {
                            populate();
                            refresh(true);
                        } else if ((Integer.class.cast(evt.getNewValue()) != 0 || (!Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Cpu.Status.PRENEW) && !Utilities.areBitsSet(((Integer) evt.getOldValue()), TeraConstants.Cpu.Status.PRENEW)))
                                && (Integer.class.cast(evt.getNewValue()) != 0 && Integer.class.cast(evt.getOldValue()) == 0 || Integer.class.cast(evt.getNewValue()) == 0 && Integer.class.cast(evt.getOldValue()) != 0)) {
                            populate();
                            refresh(true);
                        }
                    } else {
                        populate();
                        refresh(true);
                    }
                });
            }
        });
    }

    @Override
    protected void addNotify() {
        super.addNotify();
        // Fills the cache when the children are first attached, so createKeys has something to
        // return.
        populate();
    }

    @Override
    protected boolean createKeys(final List<CpuData> toPopulate) {
        toPopulate.addAll(items);
        // Returning true tells the framework the key list is complete.
        return true;
    }

    private void populate() {
        items.clear();
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final Collection<CpuData> activeCpus = model.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.ACTIVE, TeraConstants.Cpu.Status.NEW);
        for (final CpuData cpu : activeCpus) {
            // Example: with key null a CPU without a switch CPU is kept; with key K only CPUs
            // whose switch CPU equals K are kept.
            if (cpu.getSwitchCpuData() == null && key == null || (cpu.getSwitchCpuData() != null && cpu.getSwitchCpuData().equals(key))) {
                items.add(cpu);
            }
        }
    }

    @Override
    protected Node createNodeForKey(CpuData key) {
        // Stays null when introspection fails; the error is logged as a warning with an empty
        // message.
        Node result = null;
        try {
            result = new CpuDataNode(lm, key);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        return result;
    }
}
