/*
 * Runs a connection stress test on a switch. A modal settings dialog collects a start interval and
 * either a fixed switch time or a random min/max range. A background task then starts one worker
 * thread per active console whose first extender has a nonzero port, pausing between starts. Each
 * worker keeps connecting its console to every active CPU that has such an extender, sleeping
 * between switches and logging each step to a shared modeless overview dialog. One AtomicBoolean
 * per test is shared by the launcher, the workers, the Stop Test button and the Close button, and
 * setting it ends the test.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class ExtendedSwitchTestAction extends AbstractConvenienceAction implements LookupListener {

   /**
    * Passed to setActionCommand as the command string of this action.
    */
   public final static String ID = "action.testExtendedSwitch";
   private final Lookup.Result<DisconnectFeature> lookupResult;
   /**
    * Stop flag of the current test. Each test gets a new one, set by "Stop Test" or by closing the
    * overview dialog. The launcher loop and every worker thread of that test poll it.
    */
   public AtomicBoolean canceled = new AtomicBoolean();
   /**
    * Overview dialog of the running test. While it is non-null, actionPerformed does nothing, so
    * only one test runs at a time; only its Close button resets it to null.
    */
   private BaseDialog extendedSwitchDialog = null;

   public ExtendedSwitchTestAction() {
      super("Extended Switch Test");
      setActionCommand(ExtendedSwitchTestAction.ID);

      
      // listen for the DisconnectFeature
      lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
      lookupResult.addLookupListener(this);
      //initialize enabled-state
      resultChanged(null);
   }
   
  
   @Override
   public void actionPerformed(final ActionEvent e) {
      // A second invocation while an overview dialog is open is ignored.
      if (extendedSwitchDialog == null) {
         final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
         final TeraSwitchDataModel model = tabPanel.getModel();
         // A fresh flag per test keeps a stop of the previous test from carrying over. The local
         // copy on the next line is what the anonymous classes capture, so they keep this test's
         // flag even after the field is replaced.
         this.canceled = new AtomicBoolean();
         final AtomicBoolean canceled = this.canceled;
         final SettingsPanel panel = new SettingsPanel();
         final BaseDialog dlg = BaseDialog.create("Extended Switch Test", Dialog.ModalityType.APPLICATION_MODAL, panel, BaseDialog.Option.OK);
         dlg.setDefaultButton(BaseDialog.Option.OK);
         dlg.setResizable(false);
         dlg.pack();
         // Holds the shared DialogQueue lock for as long as the modal settings dialog is open,
         // because setVisible blocks until it closes. The finally block releases it even if
         // showing fails.
         final Lock lock = DialogQueue.getInstance().getLock();
         lock.lock();
         try {
            dlg.setVisible(true);
         } finally {
            lock.unlock();
         }
         // Only OK starts a test; any other way of closing the settings dialog ends the action.
         if (BaseDialog.Option.OK.equals(dlg.getOption())) {
            final OverviewPanel overviewPanel = new OverviewPanel(this.canceled);
            // Without a model no workers are launched, but the overview dialog is still shown.
            if (model != null) {
               // Launching runs on the RequestProcessor so that the staggered sleeps do not block
               // the event thread.
               RequestProcessor.getDefault().post(new Runnable() {
                  @Override
                  public void run() {
                     for (ConsoleData consoleData : model.getConfigDataManager().getActiveConsoles()) {
                        // Checked before each launch, so Stop Test or Close also prevents consoles
                        // that are not yet started from starting.
                        if (canceled.get()) {
                           return;
                        }
                        // Only extender index 0 of a console is considered. Consoles without one,
                        // or with port 0, are skipped without any pause.
                        final ExtenderData extenderData = consoleData.getExtenderData(0);
                        if (extenderData != null && extenderData.getPort() != 0) {
                           Thread th = new Thread(new ExtendedSwitchRunnable(model, consoleData, overviewPanel, panel.getMinimum(), panel.getMaximum(), canceled));
                           th.start();
                           try {
                              // Start interval in ms, read from the settings field on every
                              // iteration. With the default "5", threads start 5000 ms apart.
                              Thread.sleep(panel.getStartInterval());
                           } catch (InterruptedException ex) {
                           }
                        }
                     }


                  }
               });
            }
            // Created application-modal but switched to MODELESS before being shown, so setVisible
            // returns at once and the rest of the application stays usable while the log fills.
            extendedSwitchDialog = BaseDialog.create("Extended Switch Test", Dialog.ModalityType.APPLICATION_MODAL, overviewPanel, BaseDialog.Option.CLOSE);
            extendedSwitchDialog.setResizable(false);
            extendedSwitchDialog.setModalityType(Dialog.ModalityType.MODELESS);
            extendedSwitchDialog.getButton(BaseDialog.Option.CLOSE).addActionListener(new ActionListener() {
               
               @Override
               public void actionPerformed(ActionEvent e) {
                  // Stops every thread of this test and clears the field so the action can start a
                  // new test.
                  canceled.set(true);
                  extendedSwitchDialog = null;
               }
            }
            );
            extendedSwitchDialog.pack();
            extendedSwitchDialog.setVisible(true);
         }
      }
   }

  
   @Override
   public final void resultChanged(LookupEvent le) {
       final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
      // Enabled only while a DisconnectFeature is in the window lookup and the current tab's model
      // is a TeraSwitchDataModel.
      setEnabled(!lookupResult.allInstances().isEmpty()
            && null != tabPanel
            && tabPanel.getModel() instanceof TeraSwitchDataModel);
   }

   private final static class OverviewPanel extends JPanel {

      /**
       * Static, so appends from all worker threads, across every overview panel, are serialized
       * through this one lock.
       */
      private static final Lock lock = new ReentrantLock();

      private JTextArea taOutput = new JTextArea();

      public OverviewPanel(final AtomicBoolean canceled) {
         super(new BorderLayout());
         taOutput.setEditable(false);
         add(new JScrollPane(taOutput), BorderLayout.CENTER);


         // ALWAYS_UPDATE makes the caret follow text appended from non-event threads, so the view
         // stays scrolled to the newest message.
         final DefaultCaret caret = (DefaultCaret) taOutput.getCaret();
         caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);


         final JPanel panel = new JPanel();
         final JButton btnCancel = new JButton("Stop Test");
         btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
               canceled.set(true);
            }
         });
         panel.add(btnCancel);
         add(panel, BorderLayout.SOUTH);
         setPreferredSize(new Dimension(500, 500));
      }

      public void addMessage(String message) {
         lock.lock();
         try {
            taOutput.append(message + "\n");
         } finally {
            lock.unlock();
         }
      }
   }

   private final static class SettingsPanel extends JPanel {

      private JRadioButton rdbFixed;
      private JRadioButton rdbIntervall;
      private JTextField tfFixed;
      private JTextField tfIntervalMin;
      private JTextField tfIntervalMax;
      private JTextField tfStartInterval;

      public SettingsPanel() {
         // Fields are placed at fixed pixel coordinates. Defaults: start interval 5 s, fixed
         // interval 10000 ms, range 10 to 30 s.
         super(new AbsoluteLayout());
         init();
      }

      private void init() {


         final JLabel lblStartInterval = new JLabel("Start Interval");
         add(lblStartInterval, new AbsoluteConstraints(10, 10, 160, -1));

         tfStartInterval = new JTextField("5");
         add(this.tfStartInterval, new AbsoluteConstraints(190, 10, 50, 25));

         final JLabel lblStartIntervalUnit = new JLabel("sec");
         add(lblStartIntervalUnit, new AbsoluteConstraints(250, 10, 30, 20));

         add(ComponentFactory.createSeparator(), new AbsoluteConstraints(0, 30, 260, 30));

         rdbFixed = new JRadioButton("Fix Switch Intervall");
         rdbFixed.setSelected(true);
         add(rdbFixed, new AbsoluteConstraints(10, 60, 160, -1));

         rdbIntervall = new JRadioButton("Switch Interval");
         add(rdbIntervall, new AbsoluteConstraints(10, 90, 160, -1));

         final ButtonGroup bgrp = new ButtonGroup();
         bgrp.add(rdbFixed);
         bgrp.add(rdbIntervall);

         tfFixed = new JTextField("10000");
         add(tfFixed, new AbsoluteConstraints(190, 60, 50, 25));
         final JLabel lblFixUnit = new JLabel("ms");
         add(lblFixUnit, new AbsoluteConstraints(250, 60, 30, 20));


         final JLabel lblIntervalMin = new JLabel("min");
         add(lblIntervalMin, new AbsoluteConstraints(160, 90, 30, 20));


         tfIntervalMin = new JTextField("10");
         add(tfIntervalMin, new AbsoluteConstraints(190, 90, 50, 25));
         final JLabel lblIntervalMinUnit = new JLabel("sec");
         add(lblIntervalMinUnit, new AbsoluteConstraints(250, 90, 30, 20));

         final JLabel lblIntervalMax = new JLabel("max");
         add(lblIntervalMax, new AbsoluteConstraints(160, 120, 30, 20));

         tfIntervalMax = new JTextField("30");
         add(tfIntervalMax, new AbsoluteConstraints(190, 120, 50, 25));
         final JLabel lblIntervalMaxUnit = new JLabel("sec");
         add(lblIntervalMaxUnit, new AbsoluteConstraints(250, 120, 30, 20));

      }

      /**
       * Returns ms. In fixed mode the field is already in ms and is returned unchanged (default
       * 10000). In range mode the seconds field is multiplied by 1000 (default 10 gives 10000).
       */
      public int getMinimum() {
         if (this.rdbFixed.isSelected()) {
            return Integer.valueOf(tfFixed.getText());
         }
         return Integer.valueOf(tfIntervalMin.getText()) * 1000;
      }

      /**
       * In fixed mode this returns the same value as getMinimum, so every pause is exactly that
       * long. In range mode the default 30 gives 30000.
       */
      public int getMaximum() {
         if (this.rdbFixed.isSelected()) {
            return Integer.valueOf(tfFixed.getText());
         }
         return Integer.valueOf(tfIntervalMax.getText()) * 1000;
      }

      /**
       * Converts the seconds field to ms, for example 5 gives 5000.
       */
      public int getStartInterval() {
         return Integer.valueOf(tfStartInterval.getText()) * 1000;
      }
   }

   /**
    * Worker for one console. It cycles that console through the CPUs until the shared flag is set,
    * then logs its stop.
    */
   private final static class ExtendedSwitchRunnable implements Runnable {

      private TeraSwitchDataModel model;
      private ConsoleData consoleData;
      private AtomicBoolean canceled;
      private OverviewPanel panel;
      private int minInterval;
      private int maxInterval;

      public ExtendedSwitchRunnable(TeraSwitchDataModel model, ConsoleData consoleData, OverviewPanel panel, int min, int max, AtomicBoolean canceled) {
         this.model = model;
         this.consoleData = consoleData;
         this.panel = panel;
         this.minInterval = min;
         this.maxInterval = max;
         this.canceled = canceled;
      }

      @Override
      public void run() {
         // Each thread gets its own formatter and calendar, so none are shared across threads.
         // "hh" is a 12-hour clock with no AM/PM marker.
         final DateFormat formatter = new SimpleDateFormat("hh:mm:ss.SSS");
         final Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(System.currentTimeMillis());
         panel.addMessage(formatter.format(calendar.getTime()) + ":   Thread started: " + consoleData.getName());
         // The active CPU list is fetched again on every pass, so CPUs that become active or
         // inactive during the test are picked up.
         while (!canceled.get()) {
            for (CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
               final ExtenderData extenderData = cpuData.getExtenderData(0);
               if (extenderData != null && extenderData.getPort() != 0) {
                  try {
                     calendar.setTimeInMillis(System.currentTimeMillis());
                     panel.addMessage(formatter.format(calendar.getTime()) + ":   Connect   " + consoleData.getName() + "    to    " + cpuData.getName());
                     model.sendCpuConsole(cpuData, consoleData);
                     // Checked right after the switch, so a stop during the send skips the sleep.
                     // The break only leaves the CPU loop; the while condition then ends the
                     // thread.
                     if (canceled.get()) {
                        break;
                     }
                     // If sending throws ConfigException or BusyException, this sleep is skipped
                     // and the next CPU is tried at once. ConfigException is logged, BusyException
                     // is silently dropped, and an interrupted sleep is logged while the loop goes
                     // on.
                     Thread.sleep(myRandom(minInterval, maxInterval));
                  } catch (InterruptedException ex) {
                     Exceptions.printStackTrace(ex);
                  } catch (ConfigException ex) {
                     Exceptions.printStackTrace(ex);
                  } catch (BusyException ex) {
                  } 
               }
            }
         }
         calendar.setTimeInMillis(System.currentTimeMillis());
         panel.addMessage(formatter.format(calendar.getTime()) + ":   Thread stopped: " + consoleData.getName());
      }

      /**
       * Uniform in [low, high) because Math.random is in [0, 1) and the cast truncates. For
       * example, 10000 and 30000 give 10000 + r*20000. When low equals high it returns low.
       */
      public static int myRandom(int low, int high) {
         return (int) (Math.random() * (high - low) + low);
      }
   }
}
