package de.welberen.draco.components;

import de.welberen.draco.common.feature.ProcessIDable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.window.WindowManager;

import java.awt.Component;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

/**
 * Runnable to open a panel and place it inside a CloseableTab.
 * Simply override {@link #createModel()} and do not care anymore about it.
 */
public abstract class TabPanelRunnable<M> implements Runnable {

    /**
     * Heap headroom in bytes that must remain after a forced GC before another tab is created:
     * 8,000,000 bytes, about 7.6 MiB.
     */
    private static final long MEM_RESERVE = 8000000L;

    private static final System.Logger LOG = System.getLogger(TabPanelRunnable.class.getName());

    private final Class<? extends M> modelClass;
    private final String openInNewMessage;
    private final String openInNewTitle;

    /**
     * Shared by all instances, so every tab created by any subclass gets a distinct ProcessID.
     */
    private static int tabIdCounter = 0;

    public TabPanelRunnable(Class<? extends M> modelClass) {
        this(modelClass, null, null);
    }

    public TabPanelRunnable(Class<? extends M> modelClass, String openInNewMessage, String openInNewTitle) {
        this.modelClass = modelClass;
        this.openInNewMessage = openInNewMessage;
        this.openInNewTitle = openInNewTitle;
    }

    // first get the component from tab (if available), then return that if the model fits to this panel
    // or finally create a new tab if its not availabe
    private TabPanel<M> getCreateTabPanel(String fileName) {
         // The current tab panel is reused only if it holds a model of modelClass or a subtype.
         // Otherwise a new tab is named after the last path segment and has the full path as
         // tooltip, e.g. "/cfg/a.dcf" gives "a.dcf".
         TabPanel tab = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
         if (null == tab || null == tab.getModel() || !modelClass.isAssignableFrom(tab.getModel().getClass())) {
            tab = createTabPanel(new File(fileName).getName(), fileName);
        }
        return tab;
    }

    /**
     * Returns an untouched panel directly. For a panel already in use, the user is asked; the
     * result is null if the dialog is closed or answered with something other than yes or no, so
     * callers must handle null.
     */
    protected TabPanel<M> getTabPanel(String fileName) {
        final TabPanel<M> tabPanel = getCreateTabPanel(fileName);
        // if the lookup is empty, we have a new and untouched tabpanel -> no further action necessary
        if (tabPanel != null && !tabPanel.getTokens().isEmpty()) {
            // here we've got a tabpanel which is already used, so ask whether to open it in a new tab
            int state = 0;
            // Without a message or title no dialog is shown and state stays 0. That equals
            // OK_OPTION and YES_OPTION, so a new tab is always opened.
            if (openInNewMessage != null || openInNewTitle != null) {
                state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), openInNewMessage, openInNewTitle, JOptionPane.YES_NO_OPTION);
            }
            switch (state) {
                case JOptionPane.OK_OPTION:
                    return createTabPanel(new File(fileName).getName(), fileName);
                // "No" keeps the current panel and retitles its tab to the new file name and path.
                case JOptionPane.NO_OPTION:
                    Component c = WindowManager.getInstance().getCurrentTabComponent();
                    if (c instanceof CloseableTab) {
                        CloseableTab tab = (CloseableTab) CloseableTab.class.cast(c);
                        if (!tab.getTitle().startsWith("ftp://")) {
                            tab.setTitle(new File(fileName).getName());
                            int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                            ((JTabbedPane) JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent())).setToolTipTextAt(index, fileName);
                        }
                    }
                    return tabPanel;
                default:
                    // do nothing
            }
            return null;
        }
        return tabPanel;
    }

    protected final TabPanel<M> createTabPanel(final String name) {
        return createTabPanel(name, name);
    }

    protected final TabPanel<M> createTabPanel(final Icon icon, final String name) {
        return createTabPanel(icon, name, name);
    }

    protected final TabPanel<M> createTabPanel(final String name, final String tooltip) {
        return createTabPanel(null, name, tooltip);
    }

    protected final TabPanel<M> createTabPanel(final Icon icon, final String name, final String tooltip) {
        return createTabPanel(icon, name, tooltip, true);
    }

    /**
     * Generic method to create a TabPanel; shows a message and returns null if there is not enough memory left.
     */
    protected final TabPanel<M> createTabPanel(final Icon icon, final String name, final String tooltip, final boolean closeable) {
        // Collect first so "used" reflects live data rather than garbage; this may pause the
        // caller. If the heap maximum is undefined, getMax returns -1 and the check below fails.
        ManagementFactory.getMemoryMXBean().gc();
        MemoryUsage hmu = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        long max = hmu.getMax();
        long used = hmu.getUsed();

        // E.g. max 512,000,000 and used 500,000,000: 508,000,000 < max, so a tab is created. With
        // used 505,000,000 it is refused. createModel runs only when this passes.
        if (max > used + MEM_RESERVE) {
            return createTabPanelImpl(icon, name, tooltip, createModel(), closeable);
        } else {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message"), NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message.title"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
    }

    /**
     * Builds and registers the tab through SwingHelper.invokeAndWait. The AtomicReference carries
     * the panel out of the runnable. Null is returned if the wait is interrupted or the runnable
     * fails before set().
     */
    private TabPanel<M> createTabPanelImpl(final Icon icon, final String name, final String tooltip, final M model, final boolean closeable) {
        final AtomicReference<TabPanel<M>> tabPanel = new AtomicReference<>();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                tabPanel.set(new TabPanel<>(model, closeable));

                // on every call of this, we need a different ID in our lookup
                tabPanel.get().addLookupItem(new ProcessID(tabIdCounter++));
                // remove the suffix in the class name
                tabPanel.get().setName(modelClass.getSimpleName().replace("DataModel", ""));

                // Add before select, so the new tab becomes the current one.
                WindowManager.getInstance().addComponent(icon, name, tooltip, tabPanel.get());
                WindowManager.getInstance().selectComponent(tabPanel.get());
            }
        };

        try {
            SwingHelper.invokeAndWait(r);
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.WARNING, ex.getMessage(), ex);
        }

        return tabPanel.get();
    }

    /**
     * Called once per created tab, and only after the memory check passes.
     */
    protected abstract M createModel();

    /**
     * Lookup item that makes each tab's lookup content distinct.
     */
    private static final class ProcessID implements ProcessIDable {

        private int id;

        ProcessID(int id) {
            this.id = id;
        }

        @Override
        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

}
