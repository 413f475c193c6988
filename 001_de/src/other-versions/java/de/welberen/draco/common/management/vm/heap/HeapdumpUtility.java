/*
 * Writes a heap dump of the running JVM to a file through a HotSpotDiagnosticMXBean proxy. The
 * proxy is obtained from the platform MBean server on each call, reached through a lazily created,
 * synchronized singleton.
 */
package de.welberen.draco.common.management.vm.heap;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;

public final class HeapdumpUtility {
    
    private static HeapdumpUtility instance = null;

    private HeapdumpUtility() {
    }

    public static synchronized HeapdumpUtility getDefault() {
        if (null == instance) {
            instance = new HeapdumpUtility();
        }
        return instance;
    }

    public void dumpHeap(final String fileName, final boolean onlyActive) throws IOException {
        HotSpotDiagnosticMXBean diagnosticBean = ManagementFactory.newPlatformMXBeanProxy(
                ManagementFactory.getPlatformMBeanServer(),
                "com.sun.management:type=HotSpotDiagnostic",
                HotSpotDiagnosticMXBean.class);
        // onlyActive is the live flag: true dumps only reachable objects.
        diagnosticBean.dumpHeap(fileName, onlyActive);
    }
}
