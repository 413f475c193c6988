/*
 * Finds or creates the TabPanel that will receive a file for a given model type. A panel found in
 * the window manager's lookup is reused when its model matches modelClass and it still has no
 * tokens. If it already has tokens, the user may be asked whether to open the file in a new tab.
 * New tabs are only created when enough heap remains; each one gets a ProcessID from a static
 * counter, is named after the model class, and is added to and selected in the window manager.
 * Subclasses supply the model through createModel.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.ProcessIDable;
import de.welberen.draco.common.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;

import java.awt.Component;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

public abstract class TabPanelRunnable<M> implements Runnable {
    
    /**
     * Headroom, in bytes, that must remain on the heap after the used amount before another tab
     * may be opened.
     */
    private static final long MEM_RESERVE = 8000000L;
    private static final Logger log = Logger.getLogger(TabPanelRunnable.class.getName());
    
    private final Class<? extends M> modelClass;
    private final String openInNewMessage;
    private final String openInNewTitle;
    
    /**
     * Counts up across all instances and gives each new panel the next ID, starting at 0; it is
     * read and incremented inside the runnable given to SwingHelper.invokeAndWait.
     */
    private static int TAB_ID_COUNTER = 0;
    
    public TabPanelRunnable(final Class<? extends M> modelClass) {
        this(modelClass, null, null);
    }
    
    public TabPanelRunnable(final Class<? extends M> modelClass, final String openInNewMessage, final String openInNewTitle) {
        this.modelClass = modelClass;
        this.openInNewMessage = openInNewMessage;
        this.openInNewTitle = openInNewTitle;
    }

    /**
     * Reuses the panel from the window manager's lookup if its model is an instance of modelClass.
     * Otherwise it opens a new tab titled with the file's base name, with the full path as
     * tooltip; this may return null when memory is short.
     */
    private TabPanel<M> getCreateTabPanel(final String fileName) {
        final TabPanel oldPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        
        if (null != oldPanel && null != oldPanel.getModel() && modelClass.isAssignableFrom(oldPanel.getModel().getClass())) {
            TabPanel<M> tabPanel = oldPanel;
            return tabPanel;
        }
        
        return createTabPanel(new File(fileName).getName(), fileName);
    }
    
    protected TabPanel<M> getTabPanel(final String fileName) {
        final TabPanel<M> tabPanel = getCreateTabPanel(fileName);
                
        // A panel without tokens holds no file yet, so it is handed back without asking; a newly
        // created panel always takes this path.
        if (null == tabPanel || tabPanel.getTokens().isEmpty()) {
            return tabPanel;
        }
        
        // 0 equals JOptionPane.YES_OPTION, so when neither a message nor a title is set, no dialog
        // appears and a new tab is opened.
        int state = 0;
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            // The DialogQueue lock keeps this dialog from overlapping other dialogs that take the
            // same lock.
            if (openInNewMessage != null || openInNewTitle != null) {
                state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), openInNewMessage, openInNewTitle, JOptionPane.YES_NO_OPTION);
            }
        } finally {
            lock.unlock();
        }
            
        // NO reuses the current panel; a closed dialog (CLOSED_OPTION) or anything else falls to
        // default and returns null, so the caller must handle null.
        switch (state) {
            case JOptionPane.YES_OPTION:
                return createTabPanel(new File(fileName).getName(), fileName);
            case JOptionPane.NO_OPTION:
                final Component component = WindowManager.getInstance().getCurrentTabComponent();
                if (component instanceof CloseableTab) {
                    final CloseableTab tab = CloseableTab.class.cast(component);
                    if (!tab.getTitle().startsWith("ftp://")) {
                        tab.setTitle(new File(fileName).getName());
                        
                        final int index = WindowManager.getInstance().getCurrentTabComponentIndex();
                        final JTabbedPane pane = (JTabbedPane) JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
                        pane.setToolTipTextAt(index, fileName);
                    }
                }
                return tabPanel;
            case JOptionPane.CANCEL_OPTION:
            default:
                return null;
        }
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
    
    protected final TabPanel<M> createTabPanel(Icon icon, final String name, final String tooltip) {
        // Asks for a collection first so the usage reflects live data. For example, max
        // 100,000,000 and used 95,000,000 give 100,000,000 > 103,000,000, which is false, so a
        // message is shown and null is returned.
        ManagementFactory.getMemoryMXBean().gc();
        MemoryUsage hmu = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        long max = hmu.getMax();
        long used = hmu.getUsed();
        if (max > used + MEM_RESERVE) {
            return createTabPanelImpl(icon, name, tooltip, createModel());
        } else {
            JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message"), NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message.title"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
    }
    
    private TabPanel<M> createTabPanelImpl(final Icon icon, final String name, final String tooltip, final M model) {
        // The reference carries the panel out of the runnable. If SwingHelper.invokeAndWait throws
        // one of the caught exceptions, the failure is logged and the method returns whatever the
        // reference holds, possibly null.
        final AtomicReference<TabPanel<M>> tabPanel = new AtomicReference<TabPanel<M>>();
        final Runnable runnable = new Runnable() {

            public void run() {
                tabPanel.set(new TabPanel<M>(model));
                tabPanel.get().addLookupItem(new ProcessID(TAB_ID_COUNTER++));
                // A model class named FooDataModel gives the panel the name Foo.
                tabPanel.get().setName(modelClass.getSimpleName().replace("DataModel", ""));
                WindowManager.getInstance().addComponent(icon, name, tooltip, tabPanel.get());
                WindowManager.getInstance().selectComponent(tabPanel.get());
            }

            
        };
        try {
            SwingHelper.invokeAndWait(runnable);
        } catch (InterruptedException ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
        }
        return tabPanel.get();
    }
    
    protected abstract M createModel();
    
    /**
     * A mutable ID holder placed in each new panel's lookup.
     */
    private final static class ProcessID implements ProcessIDable {
        
        private int id;

        public ProcessID(int id) {
            this.id = id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }
    
}
