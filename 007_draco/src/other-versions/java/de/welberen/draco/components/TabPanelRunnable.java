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

/**
 * Base for tasks that show a model of type M in a tab: reuses the current tab panel when its model
 * fits, otherwise opens a new one after a heap check.
 */
public abstract class TabPanelRunnable<M> implements Runnable {
  
  /**
   * Free heap in bytes that must remain beyond current use before a new tab opens. With max
   * 256,000,000 and used 250,000,000 only 6,000,000 is left, so no tab opens.
   */
  private static final long MEM_RESERVE = 8000000l;

  private static final Logger LOG = Logger.getLogger(TabPanelRunnable.class.getName());
  
  private final Class<? extends M> modelClass;
  private final String openInNewMessage;
  private final String openInNewTitle;
  
  /**
   * Shared by all instances and only incremented inside the runnable run through invokeAndWait, so
   * each new tab gets its own ProcessID.
   */
  private static int TAB_ID_COUNTER=0;
  
  public TabPanelRunnable(Class<? extends M> modelClass) {
    this(modelClass, null, null);
  }

  public TabPanelRunnable(Class<? extends M> modelClass, String openInNewMessage, String openInNewTitle) {
    this.modelClass = modelClass;
    this.openInNewMessage = openInNewMessage;
    this.openInNewTitle = openInNewTitle;
  }

  private TabPanel<M> getCreateTabPanel(final String fileName) {
    final TabPanel oldPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
    // The current panel is reused only when its model is an instance of modelClass. Otherwise a
    // new tab is named after the file's last path element, with the full path as tooltip.
    if (null == oldPanel || null == oldPanel.getModel() || !modelClass.isAssignableFrom(oldPanel.getModel().getClass()))
      return createTabPanel((new File(fileName)).getName(), fileName);
    else // type of tab is matching -> get panel
      return (TabPanel<M>) oldPanel; 
  }
  
  protected TabPanel<M> getTabPanel(final String fileName) {
    final TabPanel<M> tabPanel = getCreateTabPanel(fileName);
    // only new tabs and tabs without token are intended to be opening a new document
    if (tabPanel == null || tabPanel.getTokens().isEmpty())
      return tabPanel;

    // 0 equals JOptionPane.YES_OPTION, so when no dialog is shown the switch below opens a new
    // tab.
    int state = 0;
    // Holding the DialogQueue lock keeps this dialog from overlapping other queued dialogs. The
    // finally block releases it even if the dialog throws.
    final Lock lock = DialogQueue.getInstance().getLock();
    lock.lock();
    try {
      // ask only if a message or a title is set, otherwise open in a new tab
      if (openInNewMessage != null || openInNewTitle != null)
          state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), openInNewMessage, openInNewTitle, JOptionPane.YES_NO_OPTION);
    } finally {
      lock.unlock();
    }

    switch (state) {
      // Closing the dialog yields CLOSED_OPTION, which falls to default, so nothing is opened
      // either way.
      case JOptionPane.CANCEL_OPTION:
        return null;
      case JOptionPane.YES_OPTION:
        return createTabPanel((new File(fileName)).getName(), fileName);
      case JOptionPane.NO_OPTION: {
        final Component component = WindowManager.getInstance().getCurrentTabComponent();
        if (component instanceof CloseableTab) {
          final CloseableTab tab = CloseableTab.class.cast(component);
          if (!tab.getTitle().startsWith("ftp://")) {
            tab.setTitle((new File(fileName)).getName());
            final int index = WindowManager.getInstance().getCurrentTabComponentIndex();
            final JTabbedPane tabbedPane = JTabbedPane.class
                    .cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
            tabbedPane.setToolTipTextAt(index, fileName);
          }
        }
        return tabPanel;
      }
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

  protected final TabPanel<M> createTabPanel(final Icon icon, final String name, final String tooltip) {
    // 1. trigger garbage collector to get rid of trash garbage data
    ManagementFactory.getMemoryMXBean().gc();
    // 2. retrieve the memory usage after garbage collection
    // note: the value returned by this method may not necessarily represent the most up-to-date system information
    final MemoryUsage hmu = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    // 3. retrieve maximum possible memory size for heap (may be smaller than used by -Xmx... if insufficient memory is available)
    final long max = hmu.getMax();
    // 4. see how much is used after last GC
    final long used = hmu.getUsed();
    // 5. check if there are enough bytes of RAM left for this tab
    if (max > used + MEM_RESERVE) {
      // The model is only created once the memory check passes.
      return createTabPanelImpl(icon, name, tooltip, createModel());
    }
    // not enough memory left:
    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
            NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message"),
            NbBundle.getMessage(TabPanelRunnable.class, "TabPanelRunnable.nomoretabs.message.title"),
            JOptionPane.INFORMATION_MESSAGE);
    return null;
  }

  /**
   * Create a new TabPanel using the provided properties.
   * @param icon the icon to be used for representing this tab.
   * @param name the displayed tab name
   * @param tooltip the tooltip text
   * @param model the model
   * @return the created TabPanel
   */
  private TabPanel<M> createTabPanelImpl(final Icon icon, final String name, final String tooltip, final M model) {
    // Carries the panel out of the event-thread runnable. It stays null if invokeAndWait is
    // interrupted or the runnable throws, so callers then get null.
    final AtomicReference<TabPanel<M>> tabPanel = new AtomicReference<TabPanel<M>>();

    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        tabPanel.set(new TabPanel<M>(model));
        tabPanel.get().addLookupItem(new ProcessID(TAB_ID_COUNTER++));
        // For example "ConfigDataModel" becomes "Config".
        tabPanel.get().setName(modelClass.getSimpleName().replace("DataModel", ""));
        WindowManager.getInstance().addComponent(icon, name, tooltip, tabPanel.get());
        WindowManager.getInstance().selectComponent(tabPanel.get());
      }
    };
     
    try {
      SwingHelper.invokeAndWait(runnable);
    } catch (InterruptedException ex) {
      TabPanelRunnable.LOG.log(Level.WARNING, ex.getMessage(), ex);
    } catch (InvocationTargetException ex) {
      TabPanelRunnable.LOG.log(Level.WARNING, ex.getMessage(), ex);
    }
    return tabPanel.get();
  }

  /**
   * Called to create a new model for a new tab.
   * @return the model
   */
  protected abstract M createModel();
  
  private static final class ProcessID implements ProcessIDable {
    private int id;

    public ProcessID(int id) {
      this.id = id;
    }

    @Override
    public void setId(final int id) {
      this.id = id;
    }

    @Override
    public int getId() {
      return id;
    }
  }

}
