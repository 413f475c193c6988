package de.welberen.draco.common.ui.dialog;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.openide.util.NbBundle.Messages;

/**
 * A dialog with a main component in the centre, an optional image on the west side and a row of
 * buttons at the bottom. The buttons are built from Option values, Actions or ready-made buttons,
 * and getOption reports which Option button closed the dialog.
 */
public class BaseDialog extends JDialog {

    /**
     * The <code>Option</code> enumeration contains the commonly used shortcut
     * enumerations for the creation of <code>JDialogs</code>. While these are
     * not required for the creation of <code>JDialogs</code>, they do provide a
     * shortened means of doing so.
     */
        @Messages({
        "CLOSED=Close",
        "OK=OK",
        "CANCEL=CANCEL",
        "YES=Yes",
        "NO=No",
    })
        
    public enum Option {

        /**
         * Adds a {@link javax.swing.JButton} with the name <code>CLOSE</code>
         * (translatable) on it
         */
        CLOSE {
            @Override
            public String getName() {
                return Bundle.CLOSED();
            }
            
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_C;
            }
        },
        /**
         * Adds a {@link javax.swing.JButton} with the name <code>OK</code>
         * (translatable) on it
         */
        OK {
            @Override
            public String getName() {
                return Bundle.OK();
            }
            
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_O;
            }
        },
        /**
         * Adds a {@link javax.swing.JButton} with the name
         * <code>CANCEL</code> (translatable) on it
         */
        CANCEL {
            @Override
            public String getName() {
                return Bundle.CANCEL();
            }
            
            @Override
            public int getMnemonic() {
                // A is used because C is already taken by CLOSE.
                return KeyEvent.VK_A;
            }
        },
        /**
         * Adds a {@link javax.swing.JButton} with the name <code>YES</code>
         * (translatable) on it
         */
        YES {
            @Override
            public String getName() {
                return Bundle.YES();
            }
            
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_Y;
            }
        },
        /**
         * Adds a {@link javax.swing.JButton} with the name <code>NO</code>
         * (translatable) on it
         */
        NO {
            @Override
            public String getName() {
                return Bundle.NO();
            }
            
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_N;
            }
        };
        
        /**
         *
         * @return the name of the {@link javax.swing.JButton}
         */
        public String getName() {
            // Every constant overrides this, so the base value is never shown.
            return null;
        }
        
        public int getMnemonic() {
            // 0 means no mnemonic. createButtons only sets positive values.
            return 0;
        }
        
    }

    /*
     * multi parameter method
     */
    public static BaseDialog create(String title, final Dialog.ModalityType modalityType, JComponent jComponent, final Object... options) {
        return create(title, modalityType, jComponent, null, options);
    }

    /**
     * Creates a new <code>BaseDialog</code> with the specified
     * <code>title</code> and <code>ModalityType</code>. A
     * <code>JPanel</code>, which is given as <code>JComponent</code>, is
     * contained. Additionally, several <code>JButton</code> can be added and
     * specified by their <code>Option</code>, an <code>Action</code> or the
     * button itself. By default the {@link javax.swing.JRootPane} gets a
     * custom keyboard action listener: When pressing the escape key, the
     * dialog is closed without an option.
     *
     * @param title the window title
     * @param modalityType the
     * {@link java.awt.Dialog.ModalityType} to be set
     * @param jComponent the {@link javax.swing.JComponent} which will be the
     * main component of the dialog
     * @param bgColor the background color of the button panel, may be null
     * @param options {@link javax.swing.JButton} to be contained in the dialog.
     * @return the new {@link BaseDialog}
     */
    public static BaseDialog create(String title, final Dialog.ModalityType modalityType, JComponent jComponent, Color bgColor, final Object... options) {
        // The owner defaults to the application's main frame.
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        return create(owner, title, modalityType, jComponent, bgColor, options);
    }

    /*
     * multi parameter method
     */
    public static BaseDialog create(Window owner, String title, final Dialog.ModalityType modalityType, JComponent jComponent, final Object... options) {
        return create(owner, title, modalityType, jComponent, null, options);
    }

    /**
     * Creates a new <code>BaseDialog</code> with the specified
     * <code>title</code> and <code>ModalityType</code>. A
     * <code>JPanel</code>, which is given as <code>JComponent</code>, is
     * contained. Additionally, several <code>JButton</code> can be added and
     * specified by their <code>Option</code>, an <code>Action</code> or the
     * button itself. By default the {@link javax.swing.JRootPane} gets a
     * custom keyboard action listener: When pressing the escape key, the
     * dialog is closed without an option.
     *
     * @param owner the owner window of the dialog
     * @param title the window title
     * @param modalityType the
     * {@link java.awt.Dialog.ModalityType} to be set
     * @param jComponent the {@link javax.swing.JComponent} which will be the
     * main component of the dialog
     * @param bgColor the background color of the button panel, may be null
     * @param options {@link javax.swing.JButton} to be contained in the dialog.
     * @return the new {@link BaseDialog}
     */
    public static BaseDialog create(Window owner, String title, final Dialog.ModalityType modalityType, JComponent jComponent, Color bgColor, final Object... options) {

        final BaseDialog dlg = new BaseDialog(owner, title, modalityType, bgColor, options);

        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);

        // With no options there is no default button. Otherwise the first option becomes the
        // default, so Enter triggers it.
        if (0 < options.length) {
            dlg.setDefaultButton(options[0]);
        }

        return dlg;
    }
    private JPanel imagePanel = null;
    /**
     * The buttons are in the order of the options. Objects that are none of button, Action or
     * Option are skipped without notice.
     */
    private final AbstractButton[] buttons;
    private Option option = null;
    /**
     * Keyed by the object each button was created from. If the same option object is repeated,
     * both buttons appear but only the last one stays in the map.
     */
    private final Map<Object, AbstractButton> buttonMap = new HashMap<>();

    @SuppressWarnings("LeakingThisInConstructor")
    protected BaseDialog(Window owner, String title, final Dialog.ModalityType modalityType, final Object... options) {
        this(owner, title, modalityType, null, options);
    }

    protected BaseDialog(Window owner, String title, final Dialog.ModalityType modalityType, Color bgColor, final Object... options) {
        super(owner, title, modalityType);
        // Field initialisers have already run here, so buttonMap exists. The listeners added by
        // createButtons hold a reference to this dialog.
        this.buttons = createButtons(options);

        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Container container = this.getContentPane();
        container.setLayout(new BorderLayout());

        if (0 < buttons.length) {
            // A single button is centred; several buttons are right-aligned.
            final JPanel buttonPanel = new JPanel(new FlowLayout(1 == buttons.length ? FlowLayout.CENTER : FlowLayout.RIGHT));
            for (final AbstractButton abstractButton : buttons) {
                buttonPanel.add(abstractButton);
            }
            if (bgColor != null) {
                buttonPanel.setBackground(bgColor);
            }
            container.add(buttonPanel, BorderLayout.SOUTH);
        }
    }

    @Override
    protected JRootPane createRootPane() {
        final JRootPane jRootPane = super.createRootPane();

        // The JDialog constructor calls this method before this class's fields are set. The action
        // only touches them when Escape is pressed. It clears the option, so getOption returns
        // null afterwards.
        jRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        jRootPane.getActionMap().put("ESCAPE", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                setOption(null);
                setVisible(false);
                dispose();
            }
        });
        return jRootPane;
    }

    protected void addMainComponent(final JComponent jComponent) {
        // The main component is placed in the centre region of the border layout.
        getContentPane().add(jComponent, BorderLayout.CENTER);
    }

    public void setIcon(Icon icon) {
        // A null icon leaves the current image unchanged.
        if (null != icon) {
            final JLabel label = new JLabel(icon);
            final JPanel jPanel = new JPanel(new GridBagLayout());
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder();
            final GridBagConstraints gbc = gbcb.anchor(GridBagConstraints.CENTER).insets(new Insets(10, 10, 10, 10)).build();
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(10, 10, 10, 10);
            jPanel.add(label, gbc);

            // Only one image panel is kept. The previous one is removed before the new one goes
            // into the west region.
            if (null != imagePanel) {
                getContentPane().remove(imagePanel);
            }
            imagePanel = jPanel;
            getContentPane().add(imagePanel, BorderLayout.WEST);
        }
    }

    public void setImage(Image image) {
        if (null != image) {
            setIcon(new ImageIcon(image));

        }
    }

    private AbstractButton[] createButtons(final Object... objects) {
        final List<AbstractButton> abstractButtons = new ArrayList<>();

        if (null != objects) {
            for (Object obj : objects) {
                AbstractButton button = null;
                boolean isOption = false;
                // Buttons are used as given, and Actions get a new JButton. Options get a
                // localized button with a listener that records the option.
                if (obj instanceof AbstractButton) {
                    button = AbstractButton.class.cast(obj);
                } else if (obj instanceof Action) {
                    button = new JButton(Action.class.cast(obj));
                } else if (obj instanceof Option) {
                    isOption = true;
                    final Option opt = Option.class.cast(obj);
                    button = new JButton(opt.getName());
                    final int mnemonic = opt.getMnemonic();
                    button.addActionListener(new ButtonListener(this, opt));
                    if (0 < mnemonic){
                        button.setMnemonic(mnemonic);
                    }
                }

                if (null != button) {
                    // To hide the dialog, when a JButton is clicked
                    // Separated by isOption, so a asigned Action can make specific hidings
                    if (isOption){
                        // Only Option buttons dispose the dialog themselves. Given buttons and
                        // Actions must close it on their own.
                        button.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                dispose();
                            }
                        });
                    }
                    
                    buttonMap.put(obj, button);
                    abstractButtons.add(button);
                }
            }
        }

        return abstractButtons.toArray(new AbstractButton[abstractButtons.size()]);
    }

    /**
     * Method to define the default <code>JButton</code> of a
     * <code>JDialog</code>. The parameter <code>defaultButton</code> defines
     * the default <code>JButton</code> by the object it was created from.
     *
     * @param defaultButton the <code>Option</code>, <code>Action</code> or
     * button the <code>JButton</code> was created from
     */
    public void setDefaultButton(Object defaultButton) {
        // Only a JButton can be the root pane's default. A toggle button or an unknown object is
        // ignored.
        final AbstractButton btn = buttonMap.get(defaultButton);
        if (btn instanceof JButton) {
            getRootPane().setDefaultButton(JButton.class.cast(btn));
        }
    }

    /**
     *
     * @param option the object the button was created from
     * @return the button, or <code>null</code> if there is none
     */
    public AbstractButton getButton(final Object option) {
        if (null == option) {
            return null;
        }
        return buttonMap.get(option);
    }

    /**
     *
     * @return a copy of the dialog's buttons
     */
    public AbstractButton[] getButtons(){
        // This returns a copy of the array, so callers cannot reorder it. The buttons themselves
        // are the dialog's own.
        return Arrays.copyOf(buttons, buttons.length);
    }

    /**
     * Returns the pressed <code>Option</code>. If the dialog was closed without
     * pressing a <code>Option</code>-button, it will return <code>null</code>.
     *
     * @return the pressed <code>Option</code>.
     */
    public Option getOption() {
        return option;
    }

    private void setOption(Option option) {
        this.option = option;
    }

    private static final class ButtonListener implements ActionListener {

        private final BaseDialog baseDialog;
        private final Option option;

        ButtonListener(final BaseDialog baseDialog, final Option option) {
            this.baseDialog = baseDialog;
            this.option = option;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // This only records the option. A separate listener disposes the dialog.
            baseDialog.setOption(option);
        }

    }
}
