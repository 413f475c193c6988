/*
 * Builds a dialog with a main component in the centre, an optional icon on the west and a row of
 * buttons on the south, made from a mix of predefined options, actions and ready-made buttons. The
 * static create methods construct, pack, centre on the owner and make the first option the default
 * button. Buttons made from an Option record that option on the dialog and then dispose it, so
 * after a modal dialog returns, getOption tells which one closed it; Escape closes it with a null
 * option.
 */
package de.welberen.draco.common.dialog;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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
     * Panel currently holding the west icon, kept so that a later setIcon can remove it before
     * adding its replacement.
     */
    private JPanel imagePanel = null;
    private final AbstractButton[] buttons;
    private Option option = null;
    /**
     * Maps each object passed as an option to the button made for it, so setDefaultButton and
     * getButton look buttons up by that same object.
     */
    private final Map<Object, AbstractButton> buttonMap = new HashMap<>();

    /**
     * Predefined buttons; each constant supplies its localized label and its keyboard mnemonic.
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

        /**
         * Defaults that every constant overrides; a mnemonic of 0 is not applied by createButtons.
         */
        public String getName() {
            return null;
        }

        public int getMnemonic() {
            return 0;
        }
    }

    /**
     * Delegates with no background colour; the next overload then takes the main frame from
     * WindowManager as owner.
     */
    public static BaseDialog create(final String title, final ModalityType modalityType, final JComponent jComponent, final Object... options) {
        return create(title, modalityType, jComponent, null, options);
    }

    public static BaseDialog create(final Window owner, final String title, final ModalityType modalityType, final JComponent jComponent, final Object... options) {
        return create(owner, title, modalityType, jComponent, null, options);
    }

    public static BaseDialog create(final String title, final ModalityType modalityType, final JComponent jComponent, final Color bgColor, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        return create(owner, title, modalityType, jComponent, bgColor, options);
    }

    /**
     * Packs before centring so the dialog's final size is known when it is placed relative to the
     * owner; with no options no default button is set.
     */
    public static BaseDialog create(final Window owner, final String title, final ModalityType modalityType, final JComponent jComponent, final Color bgColor, final Object... options) {
        final BaseDialog dlg = new BaseDialog(owner, title, modalityType, bgColor, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        if (options.length > 0) {
            dlg.setDefaultButton(options[0]);
        }
        return dlg;
    }

    protected BaseDialog(final Window owner, final String title, final ModalityType modalityType, final Object... options) {
        this(owner, title, modalityType, null, options);
    }

    protected BaseDialog(final Window owner, final String title, final ModalityType modalityType, final Color bgColor, final Object... options) {
        super(owner, title, modalityType);
        // Buttons are created first, since the south panel is only added when at least one button
        // exists.
        this.buttons = createButtons(options);
        // Closing through the window frame disposes the dialog without recording an option.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        final Container container = getContentPane();
        container.setLayout(new BorderLayout());
        if (buttons.length > 0) {
            // A single button is centred, two or more are right-aligned.
            final JPanel buttonPanel = new JPanel(new FlowLayout(1 == buttons.length ? FlowLayout.CENTER : FlowLayout.RIGHT));
            for (AbstractButton abstractButton : buttons) {
                buttonPanel.add(abstractButton);
            }
            // Only the button row takes the colour; the main component keeps its own background.
            if (bgColor != null) {
                buttonPanel.setBackground(bgColor);
            }
            container.add(buttonPanel, BorderLayout.SOUTH);
        }
    }

    @Override
    protected JRootPane createRootPane() {
        // abort dialog when ESCAPE key is pressed
        final JRootPane jRootPane = super.createRootPane();
        // Escape is bound for the whole focused window, so it works whichever child component has
        // focus.
        jRootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        jRootPane.getActionMap().put("ESCAPE", new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Clears any option recorded earlier so that callers see Escape as no choice.
                setOption(null);
                setVisible(false);
                dispose();
            }

        });
        return jRootPane;
    }

    protected void addMainComponent(final JComponent jComponent) {
        getContentPane().add(jComponent, BorderLayout.CENTER);
    }

    /**
     * Sets an icon on the dialog (westside).
     *
     * @param icon specified icon
     */
    public void setIcon(final Icon icon) {
        if (null != icon) {
            final JLabel label = new JLabel(icon);
            final JPanel jPanel = new JPanel(new GridBagLayout());
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder();
            // The icon is centred in its own GridBagLayout panel with a 10-pixel margin on every
            // side.
            final GridBagConstraints gbc = gbcb.anchor(GridBagConstraints.CENTER).insets(new Insets(10, 10, 10, 10)).build();
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(10, 10, 10, 10);
            jPanel.add(label, gbc);
            // Removes the previous icon panel so repeated calls leave only one in the west region.
            if (null != imagePanel) {
                getContentPane().remove(imagePanel);
            }
            this.imagePanel = jPanel;
            getContentPane().add(imagePanel, BorderLayout.WEST);
        }
    }

    /**
     * Sets an image as icon on the dialog (westside).
     *
     * @param image specified image
     */
    public void setImage(final Image image) {
        if (null != image) {
            setIcon(new ImageIcon(image));
        }
    }

    /**
     * Turns each option into a button in the given order: AbstractButtons are used as they are,
     * Actions become JButtons bound to the action, and Options become labelled JButtons, while
     * nulls and other types are skipped. Passing the same object twice adds two buttons, but
     * buttonMap keeps only the last one.
     */
    private AbstractButton[] createButtons(final Object... objects) {
        final List<AbstractButton> abstractButtons = new ArrayList<>();
        if (null != objects) {
            AbstractButton button;
            for (final Object obj : objects) {
                boolean isOption = false;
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
                    if (0 < mnemonic) {
                        button.setMnemonic(mnemonic);
                    }
                } else {
                    button = null;
                }
                if (null != button) {
                    // Option buttons also dispose the dialog on click, next to the ButtonListener
                    // that records the option; buttons built from Actions or passed in keep only
                    // their own behaviour.
                    if (isOption) {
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

    public void setDefaultButton(final Object obj) {
        final AbstractButton btn = buttonMap.get(obj);
        // Only a JButton can be the root pane's default; an unknown key or another button type
        // leaves the default unchanged.
        if (btn instanceof JButton) {
            getRootPane().setDefaultButton(JButton.class.cast(btn));
        }
    }

    public AbstractButton getButton(final Object option) {
        // buttonMap never holds a null key, so null yields no button.
        if (null == option) {
            return null;
        }
        return buttonMap.get(option);
    }

    public AbstractButton[] getButtons() {
        // Returns a copy so callers cannot reorder or replace the dialog's own buttons.
        return Arrays.copyOf(buttons, buttons.length);
    }

    public BaseDialog.Option getOption() {
        // Null until an Option button is clicked, and set back to null by Escape; closing through
        // the frame keeps whatever was last recorded.
        return option;
    }

    private static final class ButtonListener implements ActionListener {

        private final BaseDialog baseDialog;
        private final Option option;

        public ButtonListener(final BaseDialog baseDialog, final Option option) {
            this.baseDialog = baseDialog;
            this.option = option;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            baseDialog.setOption(option);
        }

    }

    private void setOption(final Option option) {
        this.option = option;
    }

}
