/*
 * Writes a heap dump of the running JVM through the platform HotSpot diagnostic MXBean, reached
 * via a lazily created shared instance.
 */
package de.welberen.draco.common.management.vm.heap;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;

public final class HeapdumpUtility {
    
    private static HeapdumpUtility INSTANCE = null;
    
    private HeapdumpUtility() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized HeapdumpUtility getDefault() {
        if (null == INSTANCE) {
            INSTANCE = new HeapdumpUtility();
        }
        return INSTANCE;
    }

    public void dumpHeap(final String fileName, final boolean onlyActive) throws IOException {
        // A new proxy to the platform MBean server's HotSpot diagnostic bean is built on every
        // call, so no MXBean state is kept between dumps.
        final HotSpotDiagnosticMXBean diagnosticBean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(), "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class); //NOI18N
        // onlyActive is passed as the bean's live flag: true dumps only reachable objects, false
        // dumps every object on the heap.
        diagnosticBean.dumpHeap(fileName, onlyActive);
    }

}
