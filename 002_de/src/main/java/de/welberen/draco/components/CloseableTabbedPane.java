/*
 * Provides a tabbed pane whose tabs carry a close button and per-component actions, and which runs
 * checks and dialogs before a tab may be removed. For a component that exposes a Lookup,
 * handleRemoveComponent handles two cases. A switch data model gets a time-bounded background
 * check for local changes, a service-mode prompt, a save-on-device prompt and a background
 * connection close. Any other model gets a save prompt for changed SaveFeatures instead. Any step
 * returning false keeps the tab open. The pane also listens to EncodingFeature lookup changes to
 * publish the selected tab's charset as a system property, and while it has no tabs it paints a
 * logo or a covering background image taken from UIManager.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EncodingFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.runnable.SingleProcessRequestProcessor;
import de.welberen.draco.common.ui.component.TabbedPane;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class CloseableTabbedPane extends TabbedPane implements LookupListener {

    public static final String BACKGROUND_IMAGE_KEY = "BackgroundImage";
    public static final String LOGO_IMAGE_KEY = "LogoImage";

    private static final System.Logger LOG = System.getLogger(CloseableTabbedPane.class.getName());

    /**
     * Keyed by component name; starts empty, so a component without an entry gets a null action
     * list until setActions supplies a map.
     */
    private Map<String, List<Action>> actions = Collections.emptyMap();
    private final Lookup.Result<EncodingFeature> configModeLookupResult;
    /**
     * Image width divided by height; it stays 0 when the icon has no positive size, and
     * paintComponent then draws nothing.
     */
    private double scale = 0.0d;
    private Image image;
    /**
     * True only when no logo icon exists and the background icon was found; selects cover scaling
     * over the centered half-height logo.
     */
    private boolean isBackgroundImage = false;

    public CloseableTabbedPane() {
        setRemoveOnMiddleMouseButton(true);
        // The listener fires whenever the set of EncodingFeature instances in the window manager's
        // lookup changes, which triggers the charset update in resultChanged.
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(EncodingFeature.class);
        configModeLookupResult.addLookupListener(this);
        Icon icon = UIManager.getIcon(LOGO_IMAGE_KEY);
        if (icon == null) {
            icon = UIManager.getIcon(BACKGROUND_IMAGE_KEY);
            // use foreign image as background
            isBackgroundImage = icon != null;
        }
        if (icon != null) {
            int iconWidth = icon.getIconWidth();
            int iconHeight = icon.getIconHeight();
            if (iconWidth > 0 && iconHeight > 0) {
                // calculate aspect ratio
                scale = (double) iconWidth / ((double) iconHeight * 1.0d);
            }
            image = ImageUtilities.icon2Image(icon);
        }
    }

    public void setActions(Map<String, List<Action>> actions) {
        this.actions = actions;
    }

    @Override
    protected Component createTabComponent(final String title, final Icon icon, final Component component) {
        final CloseableTab tab = new CloseableTab(component, title, icon);
        // Looks up the actions by the component's name, so components must be named to match the
        // keys given to setActions.
        final List<Action> actionList = actions.get(component.getName());
        setComponentActions(component, actionList);
        tab.setActions(actionList);
        tab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The close button routes through remove, so the tab goes through the same close
                // checks as any other removal.
                remove(component);
            }
        });
        return tab;
    }

    @Override
    protected boolean handleRemoveComponent(Component component) {
        // Stays true on every path that reaches the end; each veto returns false early instead,
        // and a component without a Lookup is removed with no checks.
        boolean retValue = true; // default remove component.
        
        if (component instanceof Lookup.Provider) {
            // check if there are changes on the switch which were not transferred.
            Lookup lkp = Lookup.Provider.class.cast(component).getLookup();
            // check configuration is online or offline
            ConfigDataModel configDataModel = lkp.lookup(ConfigDataModel.class);
            if (configDataModel instanceof SwitchDataModel) {
                // online
                final SwitchDataModel switchDataModel = (SwitchDataModel) configDataModel;

                if (component instanceof LookupModifiable) {
                    // Starts true so that if the 10 second limit expires before the check
                    // finishes, the tab is treated as having changes and the user is asked.
                    final AtomicBoolean hasLocalChanges = new AtomicBoolean(true);
                    final AtomicBoolean finished = new AtomicBoolean(false);
                    // check switchDataModel in a separate thread, waiting at most 10 seconds
                    RequestProcessor.Task task = SingleProcessRequestProcessor.getDefault((LookupModifiable) component)
                        .post(() -> {
                            hasLocalChanges.getAndSet(switchDataModel.hasLocalChanges());
                        });
                    // Either the task completing or the timer below sets finished, whichever comes
                    // first.
                    task.addTaskListener(task1 -> finished.getAndSet(true));
                    // A daemon timer, so it cannot keep the JVM alive; it is cancelled once the
                    // wait ends.
                    Timer timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finished.getAndSet(true);
                        }
                    }, 10000);
                    // wait until check is finished
                    while (!finished.getAndSet(false)) {
                        // The calling thread blocks here, polling every 100 ms, for at most about
                        // 10 seconds; interrupts do not end the wait.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                    }
                    timer.cancel();
                    if (hasLocalChanges.get()) {
                        int result = OptionPane.showConfirmDialog(CloseableTabbedPane.this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.message"),
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.modification.title"), JOptionPane.YES_NO_OPTION);
                        // Only an explicit NO keeps the tab; YES or closing the dialog continues
                        // with closing.
                        if (result == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    }
                }

                // check if the service mode is active, if yes, offer to disable it.
                if (!disableServiceMode(lkp)) {
                    // The order matters: service mode is handled first, then the save prompt, then
                    // the connection close, which is the step that can still keep the tab open
                    // while a firmware update is running.
                    return false;
                }

                // check if the configuration has diff to lkp/copy and offer to save the configuration
                saveConfigurationChanges(switchDataModel);
                // close the connection
                if (!closeConnection(lkp)) {
                    return false;
                }
            } else {
                // offline
                if (!saveOfflineConfig(lkp)) {
                    return false;
                }
            }
            
            // special behaviour when instance of TabPanel
            if (component instanceof TabPanel) {
                // Removes the disconnect features from the panel's lookup before destroying the
                // panel.
                for (DisconnectFeature cookie : lkp.lookupAll(DisconnectFeature.class)) {
                    ((TabPanel) component).removeLookupItem(cookie);
                }
                ((TabPanel) component).destroy();
            }
            
            /**
             * destroy the complete switch dm.
             */
            if (configDataModel != null) {
                // Clearing runs for both the online and the offline case, after every dialog has
                // allowed the close.
                configDataModel.clear();
            }
            
            System.gc();
        }
        return retValue;
    }

    private boolean disableServiceMode(Lookup lkp) {
        Collection<? extends ServiceModeFeature> serviceModeFeature = lkp.lookupAll(ServiceModeFeature.class);
        // With no service-mode features, there is nothing to prompt about and closing is allowed.
        if (!serviceModeFeature.isEmpty()) {
            boolean serviceMode = false;
            boolean hasAdminRights = false;
            for (ServiceModeFeature feature : serviceModeFeature) {
                if (feature.isServiceMode()) {
                    serviceMode = true;
                    break;
                }
            }

            Collection<? extends UserRightsFeature> userRightsFeature = lkp.lookupAll(UserRightsFeature.class);
            if (!userRightsFeature.isEmpty()) {
                for (UserRightsFeature feature : userRightsFeature) {
                    if (feature.isAdmin()) {
                        hasAdminRights = true;
                        break;
                    }
                }
            }

            // Without admin rights no dialog is shown and the tab closes with service mode left
            // active.
            if (serviceMode && hasAdminRights) {
                int result = OptionPane.showConfirmDialog(CloseableTabbedPane.this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.text"),
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.title"), JOptionPane.YES_NO_CANCEL_OPTION);
                // YES switches every active feature out of verbose and service mode. NO closes
                // the tab and leaves service mode as it is.
                if (JOptionPane.YES_OPTION == result) {
                    for (ServiceModeFeature feature : serviceModeFeature) {
                        if (feature.isServiceMode()) {
                            feature.setVerbose(false);
                            feature.setServiceMode(false);
                        }
                    }
                } else if (JOptionPane.NO_OPTION != result) {
                    // Reached on CANCEL or when the dialog is closed. Either keeps the tab open.
                    return false;
                }
            }
        }
        return true;
    }

    private void saveConfigurationChanges(final SwitchDataModel model) {
        // The prompt appears only when the model both needs saving and is still connected.
        if (model.requiresSave() && model.isConnected()) {
            int result = OptionPane.showConfirmDialog(CloseableTabbedPane.this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.text"),
                    NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.saveondevice.title"), JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION == result) {
                try {
                    model.save();
                } catch (ConfigException | BusyException ex) {
                    // A failed save is only logged; the tab still goes on to close.
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }
        }
    }

    private boolean closeConnection(final Lookup lkp) {
        final ConnectionModel connectionModel = lkp.lookup(ConnectionModel.class);
        if (connectionModel != null) {
            UpdateFirmwareFeature uff = lkp.lookup(UpdateFirmwareFeature.class);
            // A running firmware update vetoes the close before any connection is touched.
            if (uff != null && uff.isRunning()) {
                // firmware update is running, keep the tab open
                return false;
            }
            // The connection is closed on a background thread, so this method returns true before
            // the close has finished.
            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    connectionModel.closeExternalConnection();
                    connectionModel.closeConnection();
                }
            });
        }
        return true;
    }

    private boolean saveOfflineConfig(Lookup lkp) {
        // check if the configuration has diff to lkp/copy and offer to save the configuration
        Collection<? extends SaveFeature> saveFeatures = lkp.lookupAll(SaveFeature.class);
        // With no SaveFeatures, or none reporting changes, the close proceeds without a dialog.
        if (!saveFeatures.isEmpty()) {
            boolean changed = false;
            for (SaveFeature feature : saveFeatures) {
                if (feature.hasChanged()) {
                    changed = true;
                    break;
                }
            }
            if (changed) {
                int result = OptionPane.showConfirmDialog(CloseableTabbedPane.this, NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.text"),
                        NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.title"), JOptionPane.YES_NO_CANCEL_OPTION);
                // YES saves only the features that report changes; NO or closing the dialog
                // discards them and continues closing.
                if (JOptionPane.YES_OPTION == result) {
                    for (SaveFeature saveFeature : saveFeatures) {
                        if (saveFeature.hasChanged()) {
                            saveFeature.save();
                        }
                    }
                } else if (JOptionPane.CANCEL_OPTION == result) {
                    // Only CANCEL keeps the tab open here.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        Component comp = getSelectedComponent();
        // Only a selected component that exposes a Lookup updates the property; otherwise the
        // previous value is kept.
        if (comp instanceof Lookup.Provider) {
            Lookup lkp = Lookup.Provider.class.cast(comp).getLookup();
            ConfigDataModel configDataModel = lkp.lookup(ConfigDataModel.class);
            if (configDataModel != null && configDataModel.getCharset() != null) {
                // set the property as default charset
                System.setProperty("default.charset", configDataModel.getCharset().name());
            } else {
                // Used when the selected tab has no config model or its model has no charset.
                System.setProperty("default.charset", Utilities.CharSet.DEFAULT.getEncodingName());
            }
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g); 
        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // draw logo if there are no tabs available.
        if (getTabCount() == 0 && image != null && scale > 0.0d) {
            if (isBackgroundImage) {
                // draw background
                int x = 0;
                int y = 0;
                int imageWidth = getWidth();
                // Fits the width first. For an 800 by 600 pane and scale 2.0 this gives 800 by
                // 400; the height check below then grows it to 1200 by 600.
                int imageHeight = (int) (imageWidth / scale);
                // check for enough height to display the image.
                if (getHeight() > imageHeight) {
                    imageHeight = getHeight();
                    // adjust the image width
                    imageWidth = (int) (imageHeight * scale);
                }
                // if the image is to big, move it to center
                if (imageWidth > getWidth()) {
                    // Negative offset centres oversized images; with the 1200 wide image in an 800
                    // wide pane, x is -200 and y stays 0.
                    x = -(imageWidth - getWidth()) / 2;
                }
                if (imageHeight > getHeight()) {
                    y = -(imageHeight - getHeight()) / 2;
                }
                g2d.drawImage(image, x, y, imageWidth, imageHeight, this);
            } else {
                // do nothing on too small devicelist area
                if (getHeight() > 120 && getWidth() > 120) {
                    // draw only half size of logo
                    int width = getHeight() / 2;
                    // The logo width is half of the pane's height, not its width. For a 600 by 400
                    // pane and scale 2.0 it is 200 by 100, drawn at 200, 150.
                    int height = (int) (width / scale);
                    // calculate center position
                    int x = (getWidth() - width) / 2;
                    int y = (getHeight() - height) / 2;
                    g2d.drawImage(image, x, y, width, height, this);
                }
            }
        }
    }
}
