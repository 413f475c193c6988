/*
 * Builds the session overview panel: one selectable component per .cfg file in the list model,
 * plus start and stop buttons that launch or kill an external process for the selected sessions.
 * Starting a selection with dynamic-connect sessions first broadcasts a gateway request for each
 * such session. Finder replies are collected into finderDatas for RESPONSE_TIMEOUT milliseconds,
 * then sessions are paired with replies automatically or through a selection dialog before the
 * launch. Launched processes are tracked in processes; a worker thread per process re-enables the
 * controls once the last one ends, and a shutdown hook kills whatever is still running.
 */
package de.welberen.draco.conappgui.panels.overview;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.conappgui.datamodel.Constants;
import de.welberen.draco.conappgui.datamodel.FinderData;
import de.welberen.draco.conappgui.datamodel.SessionData;
import de.welberen.draco.conappgui.datamodel.SessionDataModel;
import de.welberen.draco.conappgui.datamodel.communication.Controller;
import de.welberen.draco.conappgui.datamodel.communication.DefaultControllerConstants;
import de.welberen.draco.conappgui.datamodel.communication.FindExtenderEventHandler;
import de.welberen.draco.conappgui.datamodel.communication.UdpServerManager;
import de.welberen.draco.conappgui.finder.FindDynExtPortEventHandler;
import de.welberen.draco.conappgui.finder.FinderPanel;
import de.welberen.draco.conappgui.finder.FinderServerManager;
import de.welberen.draco.conappgui.finder.FinderTableModel;
import de.welberen.draco.conappgui.log.JPanelLog;
import de.welberen.draco.conappgui.panels.session.SessionPortManager;
import de.welberen.draco.datamodel.communication.CommunicationBuilder;
import de.welberen.draco.datamodel.communication.IOController;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.swingx.VerticalLayout;

public class JPanelOverview extends AbstractTaskPanePanel {

    private final static System.Logger LOG = System.getLogger(JPanelOverview.class.getName());

    public static final String NAME = "OVERVIEW";

    /**
     * Delay in milliseconds, passed to Timer.schedule, between sending the finder requests and
     * pairing sessions with the replies received so far.
     */
    private static final int RESPONSE_TIMEOUT = 2000;
    /**
     * Upper bound for the start button; with 1, start is enabled only when exactly one session is
     * selected.
     */
    private static final int MAX_SESSIONS = 1;

    /**
     * Its elements are cast to Path by refreshSessions, and a contentsChanged event rebuilds every
     * session component.
     */
    private final CfgListModel model = new CfgListModel();

    private final JPanel sessionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
    /**
     * Mirrors the components currently in sessionPanel; refreshSessions clears and refills both
     * together.
     */
    private final List<SessionComponent> sessions = new ArrayList<>();
    /**
     * Sessions handed to the running process: filled in executeSessions, cleared when the last
     * process ends or on stop, and republished in the lookup after each change.
     */
    private final ActiveSessionsList activeSessions = new ActiveSessionsList();
    /**
     * Selected dynamic-connect sessions of the current start, rebuilt on each start click.
     */
    private final DynamicSessionsList dynamicSessions = new DynamicSessionsList();

    /**
     * Processes launched by executeSessions; the controls return to idle only once this list is
     * empty.
     */
    private final List<Process> processes = new ArrayList<>();

    private JButton btnSessionStart;
    private JButton btnSessionStop;

    private final SelectionListener selectionListener = new SelectionListener();
    /**
     * Finder replies gathered by the finder server listener, one entry per set channel bit;
     * cleared at each start.
     */
    private final List<FinderData> finderDatas = new ArrayList<>();

    private Timer responseTimer;
    /**
     * Assignment dialog, created the first time it is needed and reused on later starts.
     */
    private BaseDialog dlg = null;
    private FinderPanel finderPanel;
    private FramelessDialog waitingDialog;

    public JPanelOverview(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelOverview.title", lookupModifiable);
        // init
        initComponents();
        // Added after initComponents, which already did the first refresh; only contentsChanged
        // rebuilds the components, the add and remove callbacks do nothing.
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                refreshSessions();
            }
        });
        // init servers
        startUdpServer();
        startFinderServer();
        // initialize log model
        JPanelLog.initModel();
        // run
        initCleanupOnExit();
        // The waiting dialog is built once here; the start listener shows it and the response
        // timer task hides it.
        initWaitingDialog();
        // Both lists are published up front; later changes are announced with replaceLookupItem on
        // the same objects.
        getLookupModifiable().addLookupItem(activeSessions);
        getLookupModifiable().addLookupItem(dynamicSessions);
    }

    /**
     * Lays out the scrollable session panel with the start and stop buttons below it; both buttons
     * start disabled until a selection or a running process enables them.
     */
    private void initComponents() {
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        sessionPanel.setOpaque(false);
        final Dimension preferredSize = new Dimension(300, 350);
        sessionPanel.setPreferredSize(preferredSize);

        refreshSessions();

        mainPanel.add(new JScrollPane(sessionPanel), BorderLayout.CENTER);

        btnSessionStart = new JButton(Bundle.JPanelOverview_btn_start());
        btnSessionStart.setEnabled(false);
        btnSessionStart.addActionListener(new StartSessionActionListener());
        btnSessionStop = new JButton(Bundle.JPanelOverview_btn_stop());
        btnSessionStop.addActionListener(new StopSessionActionListener());
        btnSessionStop.setEnabled(false);

        JPanel btnPanel = new JPanel(new VerticalLayout());
        btnPanel.add(btnSessionStart);
        btnPanel.add(btnSessionStop);

        mainPanel.add(btnPanel, BorderLayout.SOUTH);

        setContentContainer(mainPanel);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * The find handler is added to the server's config before getThreadedInstance is called.
     */
    private void startUdpServer() {
        Server udpServer = UdpServerManager.getInstance();
        ServerConfig serverConfig = udpServer.getConfig();
        FindExtenderEventHandler eventHandler = new FindExtenderEventHandler();
        serverConfig.addEventHandler(eventHandler);
        UdpServerManager.getThreadedInstance();
    }

    /**
     * Registers the finder event handler on the finder server, publishes it in the lookup and
     * creates the finderPanel that the assignment dialog shows later; the listener turns each
     * reply into finderDatas entries.
     */
    private void startFinderServer() {
        Server finderServer = FinderServerManager.getInstance();
        ServerConfig serverConfig = finderServer.getConfig();
        FindDynExtPortEventHandler eventHandler = new FindDynExtPortEventHandler();
        serverConfig.addEventHandler(eventHandler);

        getLookupModifiable().addLookupItem(eventHandler);

        finderPanel = new FinderPanel();

        eventHandler.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only FinderData values are handled; any other new value is ignored.
                if (evt.getNewValue() instanceof FinderData) {
                    FinderData finderData = (FinderData) evt.getNewValue();
                    boolean contains = false;
                    // A reply counts as known when matrix hostname, gateway hostname and slot all
                    // match an existing entry; channel is not compared, so a repeated reply adds
                    // nothing.
                    for (FinderData fd : finderDatas) {
                        if (fd.getMatrixHostname().equals(finderData.getMatrixHostname()) && fd.getGatewayHostname().equals(finderData.getGatewayHostname()) && fd.getSlot() == finderData.getSlot()) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        // one entry per channel bit that is set
                        int channel = finderData.getChannel();
                        // The channel is read as a bit mask over the low eight bits; for example 5
                        // (binary 101) yields two entries with channels 0 and 2, and 0 yields
                        // none.
                        for (int i = 0; i < 8; i++) {
                            if (((channel >> i) & 1) == 1) {
                                // Each entry is a fresh copy, so setting its channel leaves the
                                // event's object and the other entries unchanged.
                                FinderData newFinderData = copy((FinderData) evt.getNewValue());
                                newFinderData.setChannel(i);
                                finderDatas.add(newFinderData);
                            }
                        }
                    }

                }
            }
        });
        FinderServerManager.getThreadedInstance();
    }

    /**
     * Copies address, channel, device name, gateway hostname, matrix hostname and slot into a new
     * object; the caller then overwrites the channel.
     */
    private FinderData copy(final FinderData finderData) {
        FinderData newFinderData = new FinderData();
        newFinderData.setAddress(finderData.getAddress());
        newFinderData.setChannel(finderData.getChannel());
        newFinderData.setDeviceName(finderData.getDeviceName());
        newFinderData.setGatewayHostname(finderData.getGatewayHostname());
        newFinderData.setMatrixHostname(finderData.getMatrixHostname());
        newFinderData.setSlot(finderData.getSlot());
        return newFinderData;
    }

    /**
     * Runs on the event thread after the wait. It pairs dynamic sessions with finder entries and
     * collects the sessions that could not be configured in ignoreSessions. Then it starts all
     * remaining selected sessions. With no finder entry at all, every dynamic session is ignored.
     */
    private void manageDynamicSessions() {
        boolean showDefaultMessage = false;
        List<SessionData> ignoreSessions = new ArrayList<>();
        // Reads the dynamic session list from the window manager's lookup; the start listener
        // publishes dynamicSessions with replaceLookupItem before the wait begins.
        final DynamicSessionsList activeDynamicSessions = WindowManager.getInstance().getLookup().lookup(DynamicSessionsList.class);
        // With finder entries but no dynamic sessions nothing is ignored and the selected sessions
        // start directly.
        if (!finderDatas.isEmpty() && !activeDynamicSessions.isEmpty()) {
            //no selection needed if there is exactly one matrix in the network and as many sessions as free dyn ext
            if (!hasMultipleMatricesInNetwork() && finderDatas.size() >= activeDynamicSessions.size()) {
                // Pairs sessions with entries by position: the first session gets the first entry,
                // the second the second, and so on; for example two entries from one device and
                // one session use only the first entry.
                int i = 0;
                for (SessionData sd : activeDynamicSessions) {
                    final FinderData finderData = finderDatas.get(i++);
                    String sessionIp = sd.getNetworkInterface().getName();
                    int sessionPort = sd.getVideoPort();
                    // A false result marks the session as ignored, so it is left out of the launch
                    // and named in the warning.
                    if (!Controller.setIpGatewayChannel(finderData.getAddress(), 5580, finderData.getChannel(), sessionIp, sessionPort)) {
                        LOG.log(System.Logger.Level.WARNING, "Could not set configuration for {0}", sd.getName());
                        showDefaultMessage = true;
                        ignoreSessions.add(sd);
                    }
                }
            } else {
                //selection needed if there are multiple matrices in the network or less free dyn ext than sessions asking for one
                if (dlg != null) {
                    // dialog exist, make visible again
                    dlg.setLocationRelativeTo(this);
                    dlg.setVisible(true);
                } else {
                    // create and show dialog
                    dlg = BaseDialog.create(Bundle.JPanelOverview_session_assignment_title(),
                            Dialog.ModalityType.DOCUMENT_MODAL,
                            finderPanel,
                            null,
                            new Object[]{BaseDialog.Option.OK, BaseDialog.Option.CANCEL});
                    dlg.setMinimumSize(new java.awt.Dimension(870, 400));
                    dlg.setMaximumSize(new java.awt.Dimension(870, 400));
                    dlg.setLocationRelativeTo(this);
                    dlg.setVisible(true);
                }

                // if ok is pressed, fetch selected value and write that
                if (dlg.getOption() == BaseDialog.Option.OK) {
                    FinderTableModel.FinderDataWrapper fdw = null;
                    // A selected row of -1 means none, which falls through to the nothing-selected
                    // branch.
                    int selectedRow = finderPanel.getTableModel().getTable().getSelectedRow();
                    if( selectedRow > -1 ) {
                        fdw = finderPanel.getTableModel().getRows().get(selectedRow);
                    }
                    if ( null != fdw && !activeDynamicSessions.isEmpty()) {
                        // Only the first dynamic session is configured from the chosen row; with
                        // MAX_SESSIONS of 1 the start button allows only one selected session.
                        SessionData sessionData = activeDynamicSessions.get(0);
                        String sessionIp = sessionData.getNetworkInterface().getName();
                        int sessionPort = sessionData.getVideoPort();
                        // The row holds its address as a string, so it is converted to bytes here,
                        // while the automatic branch passes the FinderData address as it is.
                        if (!Controller.setIpGatewayChannel(IpUtil.getAddressByte(fdw.getAddress()), 5580, fdw.getChannel(), sessionIp, sessionPort)) {
                            LOG.log(System.Logger.Level.WARNING, "Could not set configuration for {0}", sessionData.getName());
                            showDefaultMessage = true;
                            ignoreSessions.add(sessionData);
                        }
                    } else {//nothing selected
                        ignoreSessions.addAll(activeDynamicSessions);
                        showDefaultMessage = true;
                    }
                } else { //cancel or no options
                    showDefaultMessage = true;
                    ignoreSessions.addAll(activeDynamicSessions);
                }
            }

        } else if (finderDatas.isEmpty()) {
            // Every dynamic session is ignored but showDefaultMessage stays false, which selects
            // the free-ports warning below.
            ignoreSessions.addAll(activeDynamicSessions);
        }
        // The general failure message follows a failed configuration, a cancel or an empty
        // selection; the free-ports message is reached only from the no-reply branch. Both are
        // queued with invokeLater to show after the current event.
        if (showDefaultMessage && !ignoreSessions.isEmpty()) {
            SwingUtilities.invokeLater(() -> {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelOverview_session_execute_failed_message(getFormattedSessionNames(ignoreSessions)), Bundle.JPanelOverview_session_execute_failed_title(), OptionPane.WARNING_MESSAGE);
            });
        } else if (!ignoreSessions.isEmpty()) {
            SwingUtilities.invokeLater(() -> {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.JPanelOverview_session_execute_failed_freeports_message(getFormattedSessionNames(ignoreSessions)), Bundle.JPanelOverview_session_execute_failed_title(), OptionPane.WARNING_MESSAGE);
            });
        }
        // Runs even when every session is ignored; executeSessions then finds nothing to launch
        // and re-enables the controls.
        executeSessions(ignoreSessions);
    }

    /**
     * Puts each name on its own line after a dash; names A and B give a newline, "- A", a newline,
     * "- B". An empty list gives an empty string.
     */
    private String getFormattedSessionNames(final List<SessionData> sessions) {
        String formattedSessionNames = "";
        for (SessionData sd : sessions) {
            formattedSessionNames += "\n- " + sd.getName();
        }
        return formattedSessionNames;
    }

    /**
     * True as soon as one entry's device name differs from the first entry's; an empty list, a
     * single entry or entries with all names equal give false.
     */
    private boolean hasMultipleMatricesInNetwork() {
        boolean multipleMatrices = false;
        String deviceName = null;
        for (FinderData finderData : finderDatas) {
            if (deviceName == null) {
                deviceName = finderData.getDeviceName();
            } else if (!deviceName.equals(finderData.getDeviceName())) {
                multipleMatrices = true;
                break;
            }
        }
        return multipleMatrices;
    }

    /**
     * Kills any process still in the list when the JVM shuts down, using the same list as the stop
     * button.
     */
    private void initCleanupOnExit() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                killProcesses();
            }
        });
    }

    /**
     * A modeless frameless dialog with an info label and no option buttons, so it never blocks the
     * event thread.
     */
    private void initWaitingDialog() {
        JLabel label = new JLabel(Bundle.JPanelOverview_session_connect_info());
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        label.setPreferredSize(new Dimension(500, 150));
        waitingDialog = FramelessDialog.create(
                ComponentFactory.createTitledSeparator(Bundle.JPanelOverview_session_starting()),
                label,
                Dialog.ModalityType.MODELESS,
                new Object[0]);
    }

    /**
     * Rebuilds every session component from the model. Each old component's video port is released
     * in SessionPortManager before removal and each new one marks its port as used, so the used
     * ports match the components shown.
     */
    private void refreshSessions() {
        // remove session components
        for (SessionComponent sc : sessions) {
            SessionPortManager.getInstance().setPortUsed(sc.getSessionData().getVideoPort(), false);
            sc.removeItemListener(selectionListener);
            sessionPanel.remove(sc);
        }
        sessions.clear();
        // add session components
        for (int i = 0; i < model.getSize(); i++) {
            Path path = (Path) model.getElementAt(i);
            String pathName = path.toString();
            String fileName = path.getFileName().getFileName().toString();
            // Only paths ending in .cfg become components; other model entries are skipped.
            if (pathName.endsWith(".cfg")) {
                SessionDataModel sm = new SessionDataModel();
                // Parses the session settings from the file; the component shows the file name and
                // holds the parsed SessionData.
                sm.readFile(pathName);
                SessionComponent sc = new SessionComponent(fileName, sm.getSessionData());
                sc.addItemListener(selectionListener);
                sessions.add(sc);
                sessionPanel.add(sc);
                SessionPortManager.getInstance().setPortUsed(sc.getSessionData().getVideoPort(), true);
            }
        }
        // Needed because components were removed and added after the panel was laid out.
        sessionPanel.revalidate();
        sessionPanel.repaint();
    }

    /**
     * Launches one external process for the selected sessions not in ignoreSessions; their config
     * paths are joined with "+", for example "a.cfg+b.cfg", and passed after --cf. With nothing to
     * launch the controls return to idle. An IOException from starting the process is only logged.
     */
    private void executeSessions(final List<SessionData> ignoreSessions) {
        try {
            String subCommand = "";
            List<SessionData> localeActiveSessions = new ArrayList<>();
            for (SessionComponent sc : sessions) {
                // contains uses SessionData equality to decide which sessions are left out.
                if (sc.isSelected() && !ignoreSessions.contains(sc.getSessionData())) {
                    if (!subCommand.isEmpty()) {
                        subCommand = subCommand + "+";
                    }
                    subCommand = subCommand + sc.getConfigPath();
                    localeActiveSessions.add(sc.getSessionData());
                }
            }

            if (!subCommand.isEmpty()) {
                String cmd = null;
                // The executable path is relative to the working directory; on a system that is
                // neither Windows nor Linux cmd stays null and nothing is launched.
                if (Constants.isWindows()) {
                    cmd = "sys\\DracoCon.exe";
                } else if (Constants.isLinux()) {
                    cmd = "./sys/DracoCon";
                }
                if (cmd != null) {
                    // Only stop is enabled while the process runs, and session components are
                    // disabled so the selection can't change.
                    setSessionsEnabled(false, true, false, false);
                    LOG.log(System.Logger.Level.INFO, "Command: {0}", cmd + " --cf " + subCommand);

                    // execute asynchronously
                    Process pr = new ProcessBuilder(cmd, "--cf", subCommand)
                            .redirectErrorStream(true)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                            .start();
                    // Recorded before waitAndEnable starts waiting, so stop and the shutdown hook
                    // can reach it.
                    processes.add(pr);
                    // Republished so other code sees which sessions belong to the running process.
                    activeSessions.addAll(localeActiveSessions);
                    getLookupModifiable().replaceLookupItem(activeSessions);
                    waitAndEnable(pr);

                }
            } else {
                setSessionsEnabled(true, false, true, false);
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Nothing to reload; reloadOnShow delegates here.
     */
    @Override
    public void reload() {
    }

    @Override
    public void reloadOnShow() {
        reload();
    }

    /**
     * Every change is queued onto the event thread with invokeLater, so worker threads may call
     * this. When delesect is true every session's selection is also cleared; no caller here passes
     * true.
     */
    private void setSessionsEnabled(boolean startEnabled, boolean stopEnabled, boolean sessionEnabled, boolean delesect) {
        SwingUtilities.invokeLater(() -> {
            for (SessionComponent sc : sessions) {
                sc.setEnabled(sessionEnabled);
                if (delesect) {
                    sc.setSelected(false);
                }
            }
            btnSessionStart.setEnabled(startEnabled);
            btnSessionStop.setEnabled(stopEnabled);
            revalidate();
        });
    }

    /**
     * Waits on a new single-thread executor so the event thread is not blocked. Exit code 0 is
     * only logged; any exit removes the process, and when none remain the controls return to idle
     * and activeSessions is cleared and republished. If the wait is interrupted the process stays
     * in the list.
     */
    private void waitAndEnable(final Process process) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                if (process.waitFor() == 0) {
                    LOG.log(System.Logger.Level.INFO, "normal termination");
                }
                processes.remove(process);
                if (processes.isEmpty()) {
                    setSessionsEnabled(true, false, true, false);
                    activeSessions.clear();
                    getLookupModifiable().replaceLookupItem(activeSessions);
                }
            } catch (InterruptedException e) {
            }
        });
    }

    /**
     * Kills every tracked process on a worker thread, empties the list and restores idle controls
     * and activeSessions without waiting for the processes to exit.
     */
    private void killAndEnable() {
        Executors.newSingleThreadExecutor().execute(() -> {
            killProcesses();
            processes.clear();
            setSessionsEnabled(true, false, true, false);
            activeSessions.clear();
            getLookupModifiable().replaceLookupItem(activeSessions);

        });
    }

    /**
     * Uses destroy on Windows and destroyForcibly elsewhere; the list itself is left unchanged.
     */
    private void killProcesses() {
        for (Process process : processes) {
            if (Constants.isWindows()) {
                process.destroy();
            } else {
                process.destroyForcibly();
            }
        }
    }

    /**
     * Sends a GET_IPGATEWAY request for one session. The session's network interface name is
     * parsed into address bytes and matched against the addresses of the non-loopback local
     * interfaces; for each match a request goes to each finder port from that interface address.
     * Replies arrive through the finder server handler, not here.
     */
    public void sendRequest(final SessionData sessionData) {
        try {
            String interfaceAddressString = sessionData.getNetworkInterface().getName();
            InetAddress inetAddress = InetAddress.getByAddress(IpUtil.getAddressByte(interfaceAddressString));
            List<Integer> ports = Arrays.asList(Constants.FINDER_PORT);
            Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
            while (eni.hasMoreElements()) {
                NetworkInterface ni = eni.nextElement();
                List<InterfaceAddress> inetAddresses = ni.getInterfaceAddresses();
                // Loopback interfaces are skipped even when their address matches.
                if (ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress interfaceAddress : inetAddresses) {
                    if (interfaceAddress.getAddress().equals(inetAddress)) {
                        for (int port : ports) {
                            String address = sessionData.getMulticast();
                            if (address.equals("0.0.0.0")) {
                                address = "255.255.255.255";
                            }
                            IOController.BroadcastController bc = IOController.createBroadcast(interfaceAddress, port, InetAddress.getByName(address));
                            bc.open();
                            CommunicationBuilder.newRequestBuilder()
                                    .setRequest(DefaultControllerConstants.GatewayRequest.GET_IPGATEWAY)
                                    .add(new byte[]{0, 0, 0})
                                    .add4Byte(1)
                                    .add1Byte(0)
                                    .transmit(bc);
                            // Each request opens its own broadcast controller and closes it after
                            // sending.
                            bc.close();

                        }
                    }
                }
            }

        } catch (UnknownHostException | SocketException ex) {
            // Errors are logged and the remaining interfaces are not tried; the caller still goes
            // on to start the timer.
            LOG.log(System.Logger.Level.ERROR, ex);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
    }

    /**
     * Resets the state of an earlier start, disables all controls, then either launches at once or
     * starts a finder round for the dynamic-connect sessions.
     */
    private final class StartSessionActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clearing finderDatas and resetting finderPanel drop the entries of an earlier start
            // before new requests are sent.
            finderDatas.clear();
            dynamicSessions.clear();
            finderPanel.reset();
            setSessionsEnabled(false, false, false, false);

            for (SessionComponent sc : sessions) {
                if (sc.isSelected() && sc.getSessionData().isDynamicConnect()) {
                    dynamicSessions.add(sc.getSessionData());
                }
            }
            // Without dynamic-connect sessions no finder round is needed.
            if (dynamicSessions.isEmpty()) {
                executeSessions(Collections.emptyList());
            } else {
                waitingDialog.setLocationRelativeTo(JPanelOverview.this);
                waitingDialog.setVisible(true);
                // Published before the requests go out, so the current list is in the lookup when
                // the timer fires.
                getLookupModifiable().replaceLookupItem(dynamicSessions);
                for (SessionData sd : dynamicSessions) {
                    sendRequest(sd);
                }
                // A new Timer is created on each start; its task hands the rest of the start to
                // the event thread.
                responseTimer = new Timer();
                responseTimer.schedule(new ResponseTimerTask(), RESPONSE_TIMEOUT);
            }
        }

    }

    private final class StopSessionActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            killAndEnable();
        }

    }

    /**
     * Recounts the selected components on each item change; for example two selected sessions
     * disable start, since MAX_SESSIONS is 1.
     */
    private final class SelectionListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            int count = 0;
            for (SessionComponent sc : sessions) {
                if (sc.isSelected()) {
                    count++;
                }
            }

            btnSessionStart.setEnabled(count > 0 && count <= MAX_SESSIONS);
        }

    }

    /**
     * Runs on the Timer's thread after RESPONSE_TIMEOUT and moves the dialog hiding and the
     * session pairing onto the event thread, where Swing components may be used.
     */
    private final class ResponseTimerTask extends TimerTask {

        @Override
        public void run() {
            SwingUtilities.invokeLater(() -> {
                waitingDialog.setVisible(false);
                manageDynamicSessions();
            });
        }
    }

}
