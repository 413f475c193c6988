/*
 * Chooses between a lazily filled child list and a leaf, based on bean.hasGroupChildren(), for the
 * group tree.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.util.concurrent.Callable;

import org.openide.nodes.Children;

/**
 * Builds the children of a tree node when they are first needed: the group members of the bean, created in the
 * background, or none (a leaf) when the bean has no group members.
 */
public class CpuDataCallable implements Callable<Children> {

    private final LookupModifiable lm;
    private final CpuData bean;

    public CpuDataCallable(LookupModifiable lm, CpuData bean) {
        this.lm = lm;
        this.bean = bean;
    }

    @Override
    public Children call() {
        if (bean.hasGroupChildren()) {
            // With the true flag, the CpuDataChildFactory of this package fills the children on a
            // background thread.
            return Children.create(new CpuDataChildFactory(lm, bean), true);
        }
        // Children.LEAF is a shared constant, so a CPU without members shows no expand handle.
        return Children.LEAF;
    }
}
