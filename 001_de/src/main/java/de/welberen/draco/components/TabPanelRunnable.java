package de.welberen.draco.components;

import de.welberen.draco.common.feature.ProcessIDable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

/**
 * A {@link Runnable} base class for creating and registering a tab panel with a
 * model of type {@code M}. Subclasses provide the model via
 * {@link #createModel()}.
 *
 * @param <M> the type of the tab panel's model
 */
abstract public class TabPanelRunnable<M> implements Runnable {

    /**
     * Heap headroom in bytes (8,000,000) that must stay free after a gc before another tab may be
     * created.
     */
    private static final long MEM_RESERVE = 8000000;
    private static final Logger LOG = Logger.getLogger(TabPanelRunnable.class.getName());

    /** The class object of the panel's model **/
    private final Class<? extends M> modelClass;
    /** If not {@code null}, asks the user if a new tab panel shoud be opened **/
    private final String openInNewMessage;
    /** If not {@code null}, asks the user if a new tab panel shoud be opened **/
    private final String openInNewTitle;

    /**
     * Shared by all instances and never reset. It is incremented only inside the runnable that
     * createTabPanelImpl hands to SwingHelper.invokeAndWait, so each new panel takes the next id,
     * starting at 0.
     */
    private static int TAB_ID_COUNTER = 0;

    /**
     * Creates a new instance of {@code TabPanelRunnable} and initializes its
     * model class object from {@code modelClass}.
     *
     * @param modelClass the class object of the model which is used in the
     * created tab panels
     */
    public TabPanelRunnable(final Class<? extends M> modelClass) {
        this(modelClass, null, null);
    }

    /**
     * 
     * @param modelClass       the model class for the panel
     * @param openInNewMessage if this parameter is not null, the user is
     *                         prompted for new window or for reusing the
     *                         currently open tab
     * @param openInNewTitle   the title of the prompting dialog
     */
    public TabPanelRunnable(final Class<? extends M> modelClass, String openInNewMessage, String openInNewTitle) {
        this.modelClass = modelClass;
        this.openInNewMessage = openInNewMessage;
        this.openInNewTitle = openInNewTitle;
    }

    /**
     * Reuses the panel found in the window manager lookup when its model is an instance of
     * modelClass or a subclass of it. Otherwise opens a new tab with the last path element as
     * title and the full file name as tooltip.
     */
    private TabPanel<M> getCreateTabPanel(String fileName) {
        @SuppressWarnings("unchecked")
        final TabPanel<M> oldPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // A panel without a model is never reused.
        if (null != oldPanel && null != oldPanel.getModel() && modelClass.isAssignableFrom(oldPanel.getModel().getClass())) {
            return oldPanel;
        }
        return createTabPanel(new File(fileName).getName(), fileName);
    }

    /**
     *
     * @param fileName the file name for the new tab
     * @return the new {@link TabPanel} or null, if the opening should be
     *         cancelled.
     */
    protected TabPanel<M> getTabPanel(String fileName) {
        final TabPanel<M> tabPanel = getCreateTabPanel(fileName);
        // A panel with no tokens is handed back without asking, whether it was found or just
        // created.
        if (tabPanel != null && !tabPanel.getTokens().isEmpty()) {
                int state = JOptionPane.YES_OPTION;
                // Without a message and a title the answer counts as YES, so a panel holding
                // tokens always leads to a fresh tab.
                if (openInNewMessage != null || openInNewTitle != null) {
                    state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                            openInNewMessage, openInNewTitle, JOptionPane.YES_NO_OPTION);
                }
                // YES opens a new tab, NO reuses the current one, and any other result (such as a
                // closed dialog) cancels with null.
                switch (state) {
                    case JOptionPane.YES_OPTION:
                        return createTabPanel(new File(fileName).getName(), fileName);
                        // "no" means "reuse current tab panel"
                    case JOptionPane.NO_OPTION:
                    {
                        // re-set title and tool tip documentName
                        final Component component = WindowManager.getInstance().getCurrentTabComponent();
                        if (component instanceof CloseableTab) {
                            final CloseableTab tab = CloseableTab.class.cast(component);
                            if (!tab.getTitle().startsWith("ftp://")) { // FTP documents are never renamed
                                tab.setTitle(new File(fileName).getName());
                                int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                                // The tooltip is set by the current tab's index, and the cast
                                // requires the main view's component to be a JTabbedPane.
                                final JTabbedPane tabbedPane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
                                tabbedPane.setToolTipTextAt(index, fileName);
                            }
                        }
                        return tabPanel;
                    }
                    // cancelled
                    default: return null;
                }
        }
        return tabPanel;
    }

    /**
     * Creates (and registers) a new panel with the passed name as title and
     * tooltip.
     *
     * @return the new tab panel, or {@code null} if there is not enough memory
     * left
     */
    protected final TabPanel<M> createTabPanel(String name) {
        return createTabPanel(name, name);
    }

    /**
     * Creates (and registers) a new panel with the passed icon and the passed
     * name as title and tooltip.
     *
     * @return the new tab panel, or {@code null} if there is not enough memory
     * left
     */
    protected final TabPanel<M> createTabPanel(Icon icon, String name) {
        return createTabPanel(icon, name, name);
    }

    /**
     * Creates (and registers) a new panel with the passed title and tooltip.
     *
     * @return the new tab panel, or {@code null} if there is not enough memory
     * left
     */
    protected final TabPanel<M> createTabPanel(String name, String tooltip) {
        return createTabPanel(null, name, tooltip);
    }

    /**
     * Creates (and registers) a new panel with the passed icon, title and tooltip.
     *
     * @param icon the tab's icon
     * @param name the tab's title
     * @param tooltip the tooltip to be shown for the document
     * icon and title.
     * @return the new tab panel with the passed icon and title, or
     * {@code null} if there is not enough memory left
     */
    protected final TabPanel<M> createTabPanel(Icon icon, String name, String tooltip) {
        return createTabPanel(icon, name, tooltip, true);
    }

    /**
     * Creates (and registers) a new panel with the passed icon, title and tooltip.
     *
     * @param icon the tab's icon
     * @param name the tab's title
     * @param tooltip the tooltip to be shown for the document
     * @param closeable false hides the close button of the panel's tab
     * @return the new tab panel with the passed icon and title, or
     * {@code null} if there is not enough memory left
     */
    protected final TabPanel<M> createTabPanel(Icon icon, String name, String tooltip, boolean closeable) {
        // Collecting garbage first makes "used" reflect live data rather than garbage, so the
        // check below refuses less often.
        ManagementFactory.getMemoryMXBean().gc();

        final MemoryUsage heapUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        final long max = heapUsage.getMax();
        final long used = heapUsage.getUsed();

        // Example: with max 256,000,000 and used 248,000,000, 256,000,000 > 256,000,000 is false
        // and the tab is refused. If the heap maximum is undefined, getMax returns -1 and every
        // request is refused.
        if (max > used + MEM_RESERVE) {
            // The model is created only after the memory check passes, and on the calling thread
            // rather than the event dispatch thread.
            return createTabPanelImpl(icon, name, tooltip, createModel(), closeable);
        } else {
            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message"), NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message.title"), JOptionPane.INFORMATION_MESSAGE);
        }
        // Only reached after the user has been told that no more tabs fit.
        return null;
    }

    /**
     * Builds, registers and selects the panel on the event dispatch thread and waits for it. The
     * AtomicReference carries the panel out of the anonymous runnable. If the wait is interrupted
     * or the runnable throws, a warning is logged and the returned value may be null.
     */
    private TabPanel<M> createTabPanelImpl(final Icon icon, final String name, final String tooltip, final M model, final boolean closeable) {
        final AtomicReference<TabPanel<M>> tabPanel = new AtomicReference<>();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tabPanel.set(new TabPanel<>(model));
                tabPanel.get().addLookupItem(new ProcessID(TAB_ID_COUNTER++));
                // The name is the model class's simple name without "DataModel", e.g. FooDataModel
                // gives "Foo".
                tabPanel.get().setName(modelClass.getSimpleName().replace("DataModel", ""));
                WindowManager.getInstance().addComponent(icon, name, tooltip, tabPanel.get());
                // Selection has to follow addComponent, because the panel must already be
                // registered.
                WindowManager.getInstance().selectComponent(tabPanel.get());
                // The new panel is the selected one now, so the current tab component is its tab.
                if (!closeable) {
                    final Component tab = WindowManager.getInstance().getCurrentTabComponent();
                    if (tab instanceof CloseableTab) {
                        CloseableTab.class.cast(tab).setCloseable(false);
                    }
                }
            }
        };
        try {
            SwingHelper.invokeAndWait(runnable);
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(Level.WARNING, ex.getMessage(), ex);
        }
        return tabPanel.get();
    }

    /**
     * Returns a new instance of the model {@code M} which is used in the
     * created tab panels.
     *
     * @return new instance of the model
     */
    protected abstract M createModel();

    // an internal helper class
    private static final class ProcessID implements ProcessIDable {

        private int id;

        public ProcessID(int id) {
            this.id = id;
        }

        @Override
        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }
}
