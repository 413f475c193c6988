/*
 * Dialog with a main component in the centre, an optional image on the left, and a row of buttons
 * at the bottom built from mixed option objects. The create factories build it, add the content,
 * pack it, centre it on its owner and make the first option the default button. A button made from
 * an Option constant records that constant as the dialog's result and disposes the dialog unless
 * the constant is not closeable. Escape disposes the dialog with a null result. Callers show the
 * dialog, read getOption afterwards, and can look up any button by the object it was made from.
 */
package de.welberen.draco.common.ui.dialog;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.window.WindowManager;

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

public class BaseDialog extends JDialog {

    /**
     * Overloads without an owner use the main frame from WindowManager; overloads without a colour
     * keep the button panel's default background.
     */
    public static BaseDialog create(final String title, final Dialog.ModalityType modalityType, final JComponent jComponent,
                                    final Object... options) {
        return create(title, modalityType, jComponent, null, options);
    }

    public static BaseDialog create(final Window owner, final String title, final Dialog.ModalityType modalityType, final JComponent jComponent,
                                    final Object... options) {
        return create(owner, title, modalityType, jComponent, null, options);
    }

    public static BaseDialog create(final String title, final Dialog.ModalityType modalityType, final JComponent jComponent,
                                    final Color bgColor, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        return create(owner, title, modalityType, jComponent, bgColor, options);
    }

    /**
     * Options may be Option constants, Actions or ready-made buttons; any other object is skipped.
     * The default button is set only when there is at least one option and the first one produced
     * a JButton.
     */
    public static BaseDialog create(final Window owner, final String title, final Dialog.ModalityType modalityType, final JComponent jComponent,
                                    final Color bgColor, final Object... options) {
        final BaseDialog dlg = new BaseDialog(owner, title, modalityType, bgColor, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        if (options.length > 0) {
            dlg.setDefaultButton(options[0]);
        }
        return dlg;
    }

    /**
     * Holds the panel added by setIcon, so a later call replaces it instead of stacking a second
     * panel in the WEST area.
     */
    private JPanel imagePanel = null;

    /**
     * Buttons in the order of the options that produced them, which is also their order in the
     * panel.
     */
    private final AbstractButton[] buttons;
    /**
     * The last Option button pressed. It is null until one is pressed and is reset to null by
     * Escape; closing through the window's close button leaves it unchanged.
     */
    private BaseDialog.Option option = null;

    /**
     * Keyed by the original option object, so callers find a button by passing the same constant,
     * Action or button. If one object appears twice, the map keeps the later button while both are
     * shown.
     */
    private final Map<Object, AbstractButton> buttonMap =  new HashMap<>();

    /**
     * Each constant supplies a label from Bundle and a mnemonic key. The base methods give no
     * label, no mnemonic, and closeable.
     */
    public enum Option {

        CLOSE {
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_C;
            }

            @Override
            public String getName() {
                return Bundle.CLOSED();
            }
        },

        OK {
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_O;
            }

            @Override
            public String getName() {
                return Bundle.OK();
            }
        },

        /**
         * Same label and mnemonic as OK, but pressing it only records the option and leaves the
         * dialog open.
         */
        OK_NO_CLOSE {
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_O;
            }

            @Override
            public String getName() {
                return Bundle.OK();
            }

            @Override
            public boolean isCloseable() {
                return false;
            }
        },

        CANCEL {
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_A;
            }

            @Override
            public String getName() {
                return Bundle.CANCEL();
            }
        },

        YES {
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_Y;
            }

            @Override
            public String getName() {
                return Bundle.YES();
            }
        },

        NO {
            @Override
            public int getMnemonic() {
                return KeyEvent.VK_N;
            }

            @Override
            public String getName() {
                return Bundle.NO();
            }
        };

        public String getName() {
            return null;
        }

        /**
         * 0 means no mnemonic; createButtons sets only positive values.
         */
        public int getMnemonic() {
            return 0;
        }

        public boolean isCloseable() {
            return true;
        }
    }

    protected BaseDialog(final Window owner, final String title, final ModalityType modalityType,
                          final Object... options) {
        this(owner, title, modalityType, null, options);
    }

    protected BaseDialog(final Window owner, final String title, final ModalityType modalityType, final Color bgColor,
                         final Object... options) {
        // JDialog's constructor calls createRootPane, so the Escape binding is installed before
        // the rest of this constructor runs.
        super(owner, title, modalityType);

        // The buttonMap initializer has already run once super returned, so createButtons can fill
        // it here.
        this.buttons = createButtons(options);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        final Container container = getContentPane();
        container.setLayout(new BorderLayout());

        if (buttons.length > 0) {
            // A single button is centred; two or more are aligned to the right.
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
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus.
        final JRootPane jRootPane = super.createRootPane();
        final KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        jRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "ESCAPE");
        jRootPane.getActionMap().put("ESCAPE", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Clears the option, so a caller reading getOption after an Escape close sees
                // null.
                setOption(null);
                setVisible(false);
                dispose();
            }
        });
        return jRootPane;
    }

    protected void addMainComponent(final JComponent jComponent) {
        // The content goes in the CENTER area, between the optional image panel on the left and
        // the button panel below.
        getContentPane().add(jComponent, BorderLayout.CENTER);
    }

    public void setIcon(final Icon icon) {
        // A null icon leaves any existing image in place.
        if (null != icon) {
            final JLabel label = new JLabel(icon);
            final JPanel jPanel = new JPanel(new GridBagLayout());
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder();
            // Centres the image with a 10-pixel margin on every side.
            GridBagConstraints gbc = gbcb.anchor(GridBagConstraints.CENTER).insets(new Insets(10, 10, 10, 10)).build();
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(10, 10, 10, 10);
            jPanel.add(label, gbc);
            if (null != imagePanel) {
                getContentPane().remove(imagePanel);
            }
            imagePanel = jPanel;
            getContentPane().add(imagePanel, BorderLayout.WEST);
        }
    }

    public void setImage(final Image image) {
        if (null != image) {
            setIcon(new ImageIcon(image));
        }
    }

    private AbstractButton[] createButtons(final Object... objects) {
        final List<AbstractButton> abstractButtons = new ArrayList<>();
        // A null array yields no buttons.
        if (null != objects) {
            for (final Object obj : objects) {
                AbstractButton button = null;
                boolean isCloseOption = false;
                if (obj instanceof AbstractButton) {
                    button = AbstractButton.class.cast(obj);
                } else if (obj instanceof Action) {
                    button = new JButton(Action.class.cast(obj));
                } else if (obj instanceof Option) {
                    final Option opt = Option.class.cast(obj);
                    // Only Option constants can close the dialog automatically; passed-in buttons
                    // and Actions must close it themselves.
                    isCloseOption = opt.isCloseable();
                    button = new JButton(opt.getName());
                    final int mnemonic = opt.getMnemonic();
                    // ButtonListener stores the pressed Option on the dialog, so getOption can
                    // still report it after the dialog closes.
                    button.addActionListener(new ButtonListener(this, opt));
                    if (0 < mnemonic) {
                        button.setMnemonic(mnemonic);
                    }
                }
                if (null != button) {
                    if (isCloseOption) {
                        button.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(final ActionEvent e) {
                                BaseDialog.this.dispose();
                            }
                        });
                    }

                    buttonMap.put(obj, button);
                    abstractButtons.add(button);
                }
            }
        }
        return abstractButtons.toArray(size -> new AbstractButton[size]);
    }

    public void setDefaultButton(final Object obj) {
        final AbstractButton btn = buttonMap.get(obj);
        // Ignores objects without a button and buttons that are not JButtons, because the root
        // pane's default button must be a JButton.
        if (btn instanceof JButton) {
            getRootPane().setDefaultButton(JButton.class.cast(btn));
        }
    }

    public AbstractButton getButton(final Object option) {
        if (null == option) return null;
        return buttonMap.get(option);
    }

    /**
     * Returns a copy of the array, so callers cannot reorder or replace the dialog's buttons; the
     * button objects themselves are shared.
     */
    public AbstractButton[]     getButtons() { return Arrays.copyOf(buttons, buttons.length); }
    public BaseDialog.Option    getOption()  { return option; }

    private void                setOption(final BaseDialog.Option option) { this.option = option; }

    /**
     * Static, so it holds the dialog explicitly; each Option button gets its own instance.
     */
    private static final class ButtonListener implements ActionListener {

        private final BaseDialog baseDialog;
        private final Option option;

        ButtonListener(final BaseDialog baseDialog, final Option option) {
            this.baseDialog = baseDialog;
            this.option = option;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            baseDialog.setOption(option);
        }
    }
}
