/*
 * Writes a text thread dump of the running VM. dumpThreads asks the platform ThreadMXBean for
 * every thread's info, including lock details only where the VM can report them. It writes a
 * timestamp and VM header, one block per thread via writeThread, then a deadlock count. The
 * instance holds no state, so the singleton just gives callers one shared handle.
 */
package de.welberen.draco.common.management.vm.thread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public final class ThreaddumpUtility {

    private static ThreaddumpUtility INSTANCE = null;

    private ThreaddumpUtility() {
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls still create only one
     * instance.
     */
    public static synchronized ThreaddumpUtility getDefault() {
        if (null == INSTANCE) {
            INSTANCE = new ThreaddumpUtility();
        }
        return INSTANCE;
    }

    /**
     * Writes the stacks of all live threads of this VM, with the monitors and synchronizers they
     * hold and wait for, as text to the given file. An existing file is overwritten.
     */
    public void dumpThreads(final String fileName) throws IOException {
        final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        // Passing the support flags avoids an UnsupportedOperationException on VMs that cannot
        // report monitor or synchronizer usage. On such VMs the lock lists come back empty.
        final ThreadInfo[] threadInfos = threadBean.dumpAllThreads(threadBean.isObjectMonitorUsageSupported(), threadBean.isSynchronizerUsageSupported());
        // try-with-resources closes the writer even when the IOException further down is thrown.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8))) {
            writer.println(new Date());
            writer.println("Full thread dump " + System.getProperty("java.vm.name") + " (" + System.getProperty("java.vm.version") + "):"); //NOI18N
            writer.println();
            for (ThreadInfo threadInfo : threadInfos) {
                if (null != threadInfo) {
                    writeThread(writer, threadInfo);
                }
            }
            // findDeadlockedThreads returns null, not an empty array, when no thread is
            // deadlocked, hence both checks. Only the count is written, not which threads are
            // involved.
            final long[] deadlocked = threadBean.findDeadlockedThreads();
            if (null != deadlocked && deadlocked.length > 0) {
                writer.println("Found " + deadlocked.length + " deadlocked threads."); //NOI18N
            }
            // PrintWriter never throws on write errors; it only records them. checkError flushes
            // first and is the only way to detect a failed write.
            if (writer.checkError()) {
                throw new IOException("Could not write thread dump to " + fileName); //NOI18N
            }
        }
    }

    private static void writeThread(final PrintWriter writer, final ThreadInfo threadInfo) {
        final StringBuilder header = new StringBuilder();
        // Builds a header such as "main" prio=5 tid=1 RUNNABLE. It then appends the lock being
        // waited on, that lock's owner, and suspended or native markers when present.
        header.append('"').append(threadInfo.getThreadName()).append('"');
        if (threadInfo.isDaemon()) {
            header.append(" daemon"); //NOI18N
        }
        header.append(" prio=").append(threadInfo.getPriority()); //NOI18N
        header.append(" tid=").append(threadInfo.getThreadId()); //NOI18N
        header.append(' ').append(threadInfo.getThreadState());
        if (null != threadInfo.getLockName()) {
            header.append(" on ").append(threadInfo.getLockName()); //NOI18N
        }
        if (null != threadInfo.getLockOwnerName()) {
            header.append(" owned by \"").append(threadInfo.getLockOwnerName()).append("\" tid=").append(threadInfo.getLockOwnerId()); //NOI18N
        }
        if (threadInfo.isSuspended()) {
            header.append(" (suspended)"); //NOI18N
        }
        if (threadInfo.isInNative()) {
            header.append(" (in native)"); //NOI18N
        }
        writer.println(header);

        final StackTraceElement[] stackTrace = threadInfo.getStackTrace();
        final MonitorInfo[] lockedMonitors = threadInfo.getLockedMonitors();
        for (int i = 0; i < stackTrace.length; i++) {
            writer.println("\tat " + stackTrace[i]); //NOI18N
            // The waited-on lock is printed only under the top frame, index 0, since that is where
            // the thread is blocked.
            if (0 == i && null != threadInfo.getLockInfo()) {
                writer.println("\t- waiting on " + threadInfo.getLockInfo()); //NOI18N
            }
            for (MonitorInfo monitorInfo : lockedMonitors) {
                // getLockedStackDepth ties each monitor to the frame that entered it, so depth 2
                // prints its "- locked" line after the third frame. A negative depth matches no
                // frame, and that monitor is not printed.
                if (monitorInfo.getLockedStackDepth() == i) {
                    writer.println("\t- locked " + monitorInfo); //NOI18N
                }
            }
        }

        final LockInfo[] lockedSynchronizers = threadInfo.getLockedSynchronizers();
        if (lockedSynchronizers.length > 0) {
            writer.println();
            writer.println("\tLocked ownable synchronizers:"); //NOI18N
            for (LockInfo lockInfo : lockedSynchronizers) {
                writer.println("\t- " + lockInfo); //NOI18N
            }
        }
        writer.println();
    }
}
