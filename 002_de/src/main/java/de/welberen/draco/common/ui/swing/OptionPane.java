/*
 * Routes each static dialog call through invoke. invoke runs the JOptionPane call directly on the
 * event dispatch thread; otherwise it hands the call to invokeAndWait and blocks the caller. Each
 * wrapper passes the value to return when the call fails off that thread: null for message
 * dialogs, CLOSED_OPTION for confirm and option dialogs, and -1 for the number dialog. The number
 * dialog places a spinner panel inside a confirm dialog, so its result comes from the spinner's
 * model rather than from the option chosen.
 */
package de.welberen.draco.common.ui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * {@link JOptionPane} whose static dialog methods may be called from any thread: called outside
 * the event dispatch thread, the dialog is shown on it and the calling thread waits for the
 * answer.
 */
public class OptionPane extends JOptionPane {

    private static final System.Logger LOG = System.getLogger(OptionPane.class.getName());

    public static void showMessageDialog(final Component parentComponent, final Object message, final String title, final int messageType) {
        invoke(() -> {
            JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
            return null;
        }, null);
    }

    public static void showMessageDialog(final Component parentComponent, final Object message, final String title, final int messageType, final Icon icon) {
        invoke(() -> {
            JOptionPane.showMessageDialog(parentComponent, message, title, messageType, icon);
            return null;
        }, null);
    }

    public static int showConfirmDialog(final Component parentComponent, final Object message, final String title, final int optionType) {
        return invoke(() -> JOptionPane.showConfirmDialog(parentComponent, message, title, optionType), CLOSED_OPTION);
    }

    public static int showConfirmDialog(final Component parentComponent, final Object message, final String title, final int optionType, final int messageType) {
        return invoke(() -> JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType), CLOSED_OPTION);
    }

    public static int showOptionDialog(final Component parentComponent, final Object message, final String title, final int optionType, final int messageType, final Icon icon, final Object[] options, final Object initialValue) {
        return invoke(() -> JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue), CLOSED_OPTION);
    }

    /**
     * Asks for a number between {@code minimum} and {@code maximum} with a spinner that starts
     * at {@code initialValue}.
     *
     * @return the chosen number, or -1 if the dialog was cancelled or closed.
     */
    public static int showOptionDialog(final Component parentComponent, final Object message, final String title, final int minimum, final int maximum, final int initialValue) {
        return invoke(() -> {
            // The initial value is clamped into range because SpinnerNumberModel throws
            // IllegalArgumentException for a value outside minimum..maximum. For example, minimum
            // 1, maximum 10 and initial value 15 start the spinner at 10.
            final JSpinner spinner = new JSpinner(new SpinnerNumberModel(Math.max(minimum, Math.min(maximum, initialValue)), minimum, maximum, 1));
            final JPanel panel = new JPanel(new BorderLayout(0, 5));
            // A Component message is placed as it is; any other message is shown as its
            // String.valueOf text in a label.
            panel.add(message instanceof Component ? (Component) message : new JLabel(String.valueOf(message)), BorderLayout.CENTER);
            panel.add(spinner, BorderLayout.SOUTH);
            final int option = JOptionPane.showConfirmDialog(parentComponent, panel, title, OK_CANCEL_OPTION, QUESTION_MESSAGE);
            if (OK_OPTION != option) {
                return -1;
            }
            try {
                // takes a value typed into the editor but not yet committed
                spinner.commitEdit();
            } catch (ParseException ex) {
                // an invalid text keeps the last valid value
            }
            // SpinnerNumberModel holds a Number; intValue turns it into the int the caller
            // expects.
            return ((Number) spinner.getValue()).intValue();
        }, -1);
    }

    /**
     * Runs the dialog call on the event dispatch thread and returns its result. If the call cannot
     * be run there, the failure is logged and {@code failureValue} is returned.
     */
    private static <T> T invoke(final Callable<T> callable, final T failureValue) {
        // On the event dispatch thread the call runs inline, because invokeAndWait throws an Error
        // when called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return callable.call();
            } catch (RuntimeException ex) {
                // Unchecked exceptions pass through unchanged, while checked ones from
                // Callable.call are wrapped, since invoke declares none.
                throw ex;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        // Starts with failureValue, so that value is returned when the dialog never ran or threw.
        final AtomicReference<T> result = new AtomicReference<>(failureValue);
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(callable.call());
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so the caller can still see it.
            Thread.currentThread().interrupt();
            LOG.log(System.Logger.Level.WARNING, "Interrupted while showing dialog", ex);
        } catch (InvocationTargetException ex) {
            // Unlike the inline path, a failure here is logged rather than thrown. getCause
            // unwraps what the dialog code threw, including the IllegalStateException that wraps a
            // checked exception.
            LOG.log(System.Logger.Level.ERROR, "Error showing dialog", ex.getCause());
        }
        return result.get();
    }
}
