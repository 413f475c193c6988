/*
 * Builds dialogs on the main frame from a central component plus a row of buttons, and records
 * which predefined choice closed them. createButtons turns each option into a button and keeps the
 * buttons both in order and in a map keyed by the original object. Option buttons record their
 * constant and dispose the dialog when clicked. create assembles, packs and centers the dialog.
 * After a modal setVisible returns, getOption gives the chosen Option, or null when none was
 * chosen.
 */
package de.welberen.draco.common.dialog;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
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
     * Each constant supplies a localized label and a mnemonic. The base methods return null and 0,
     * and a mnemonic of 0 is not applied.
     */
    public static enum Option {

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

        public String getName() {
            return null;
        }

        public int getMnemonic() {
            return 0;
        }
    }

    /**
     * Same as the next overload, with no background colour for the button panel.
     */
    public static BaseDialog create(final String title, final boolean modal, final JComponent jComponent, final Object... options) {
        return create(title, modal, jComponent, null, options);
    }

    public static BaseDialog create(final String title, final boolean modal, final JComponent jComponent, final Color bgColor, final Object... options) {
        final JFrame owner = WindowManager.getInstance().getMainFrame();
        final BaseDialog dlg = new BaseDialog(owner, title, modal, bgColor, options);
        dlg.addMainComponent(jComponent);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        // The first option becomes the default button, which Enter triggers, when it maps to a
        // JButton.
        dlg.setDefaultButton(options[0]);
        return dlg;
    }
    private JPanel imagePanel = null;
    /**
     * Buttons in the order their objects were given; objects of unsupported types leave no gap.
     */
    private final AbstractButton[] buttons;
    /**
     * Null until an Option button is clicked. Escape sets it back to null, while closing the
     * window or clicking an Action or plain button leaves it as it was.
     */
    private Option option = null;
    /**
     * Keyed by the very object passed in. If the same object is passed twice, the array holds both
     * buttons but the map keeps only the later one.
     */
    private final Map<Object, AbstractButton> buttonMap = new HashMap<Object, AbstractButton>();

    protected BaseDialog(final Frame owner, final String title, final boolean modal, final Object... options) {
        this(owner, title, modal, null, options);
    }

    protected BaseDialog(final Frame owner, final String title, final boolean modal, final Color bgColor, final Object... options) {
        super(owner, title, modal);
        buttons = createButtons(options);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        final Container container = getContentPane();

        // A single button is centered; two or more align to the right.
        final JPanel buttonPanel = new JPanel(new FlowLayout(1 == buttons.length ? FlowLayout.CENTER : FlowLayout.RIGHT));
        for (AbstractButton abstractButton : buttons) {
            buttonPanel.add(abstractButton);
        }
        if (bgColor != null) {
            buttonPanel.setBackground(bgColor);
        }
        container.setLayout(new BorderLayout());
        container.add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected JRootPane createRootPane() {
        // Escape is bound for the whole window, whatever has focus, and closes the dialog with no
        // option recorded.
        final JRootPane jRootPane = super.createRootPane();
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
        getContentPane().add(jComponent, BorderLayout.CENTER);
    }

    /**
     * A null icon changes nothing. Otherwise the icon gets a 10-pixel margin in a west panel that
     * replaces any earlier icon panel.
     */
    public void setIcon(final Icon icon) {
        if (null != icon) {
            final JLabel jLabel = new JLabel(icon);
            final JPanel jPanel = new JPanel(new GridBagLayout());
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder();
            GridBagConstraints gbc = gbcb.anchor(GridBagConstraints.CENTER).insets(new Insets(10, 10, 10, 10)).build();
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(10, 10, 10, 10);
            jPanel.add(jLabel, gbc);

            if (null != imagePanel) {
                getContentPane().remove(imagePanel);
            }

            imagePanel = jPanel;
            getContentPane().add(imagePanel, BorderLayout.WEST);
        }
    }

    public void setImage(final Image image) {
        if (null != image) {
            final Icon icon = new ImageIcon(image);
            setIcon(icon);
        }
    }

    /**
     * Buttons are used as they are, Actions are wrapped in a JButton, and Options get a new
     * JButton; anything else, null included, is dropped. For example, (OK, "x", CANCEL) gives two
     * buttons, OK then CANCEL.
     */
    private AbstractButton[] createButtons(final Object... objects) {
        final List<AbstractButton> abstractButtons = new ArrayList<AbstractButton>();
        if (null != objects) {
            for (Object obj : objects) {
                AbstractButton button;
                boolean isOption = false;
                if (obj instanceof AbstractButton) {
                    button = (AbstractButton) AbstractButton.class.cast(obj);
                } else if (obj instanceof Action) {
                    button = new JButton((Action) Action.class.cast(obj));
                } else if (obj instanceof Option) {
                    isOption = true;
                    final Option opt = (Option) Option.class.cast(obj);
                    button = new JButton(opt.getName());
                    final int mnemonic = opt.getMnemonic();
                    // Records the option on click; the dispose listener added below ends the modal
                    // wait, so getOption is set afterwards.
                    button.addActionListener(new ButtonListener(this, opt));
                    if (0 < mnemonic) {
                        button.setMnemonic(mnemonic);
                    }
                } else {
                    button = null;
                }
                if (null != button) {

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
        // An empty result is rejected with a message listing every given object. An empty varargs
        // call yields "0 ButtonObjects {" followed by "}".
        if (abstractButtons.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot have no Buttons on Dialog!\n");
            sb.append(null == objects ? 0 : objects.length).append(" ButtonObjects {\n");
            for (int i = 0; null != objects && i < objects.length; i++) {
                sb.append("\t ButtonObject ").append(i).append(" => ").append(objects[i]).append('\n');
            }
            sb.append('}');
            throw new IllegalArgumentException(sb.toString());
        }
        return abstractButtons.toArray(new AbstractButton[abstractButtons.size()]);
    }

    /**
     * Unknown keys, and buttons that are not JButtons, leave the current default unchanged.
     */
    public void setDefaultButton(final Object obj) {
        final AbstractButton btn = buttonMap.get(obj);
        if (btn instanceof JButton) {
            getRootPane().setDefaultButton((JButton) JButton.class.cast(btn));
        }
    }

    /**
     * No button is ever stored under null, because a null option yields no button.
     */
    public AbstractButton getButton(final Object option) {
        if (null == option) {
            return null;
        }
        return buttonMap.get(option);
    }

    public AbstractButton[] getButtons() {
        // A new array, so callers cannot replace entries in the dialog's own array; the buttons
        // themselves are shared.
        return Arrays.copyOf(buttons, buttons.length);
    }

    public Option getOption() {
        return option;
    }

    private void setOption(final Option option) {
        this.option = option;
    }

    private final static class ButtonListener implements ActionListener {

        private final BaseDialog baseDialog;
        private final Option option;

        public ButtonListener(final BaseDialog baseDialog, final Option option) {
            this.baseDialog = baseDialog;
            this.option = option;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            baseDialog.setOption(option);
        }
    }
}
