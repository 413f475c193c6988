/*
 * Draws 32 clickable key cells in a two-row grid, labelled F1 to F16 on top and S1 to S16 below,
 * and colours each cell by whether the macro key table model lists its index as active. Each table
 * change re-reads the model's active keys and repaints every cell, and a single click on a cell
 * makes its index the model's current key. The table listener reaches the model through a weak
 * reference, while the click listener holds it strongly. addNotify and removeNotify attach and
 * detach both listeners as the panel is shown and hidden.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.tera.common.macro.MacroKeyTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Shows the function and shift keys and marks the ones that are active.
 */
public class KeyStatusPanel extends JPanel {

    /**
     * Key cells in creation order, so the key with id i sits at position i; the table listener
     * walks this list, which removeNotify empties and addNotify rebuilds from the child
     * components.
     */
    private List<Key> keys = new ArrayList<Key>();
    /**
     * Weak handle read by the table listener; addNotify recreates it from the model held by
     * keyMouseListener, the only strong reference to it in this class.
     */
    private WeakReference<MacroKeyTableModel> refModel;
    private final TableModelListener tableModelListener;
    private final KeyMouseListener keyMouseListener;

    /**
     * Creates a new instance of the status panel.
     */
    public KeyStatusPanel(LookupModifiable lm, MacroKeyTableModel model) {
        super(new GridBagLayout());

        refModel = new WeakReference<>(model);
        model.addTableModelListener(tableModelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                for (Key key : keys) {
                    // A key is active exactly when getActiveKeys contains its id; setActivated
                    // only stores the flag, so the repaint after it is what shows the change.
                    key.setActivated(refModel.get().getActiveKeys().contains(key.getId()));
                    key.repaint();
                }
            }
        });

        keyMouseListener = new KeyMouseListener(model);

        // show function and shift keys.
        final int fKeySize = 0x20;

        // Ids run from 0 to 0x1F, and ids from 0x10 up get S labels counted from 1, so id 17
        // becomes "S2" and id 3 becomes "F4".
        for (int i = 0; i < fKeySize; i++) {
            // the first row holds the "F*" keys, the row below the "S*" keys.
            String text;

            // show function "S*" keys
            if (i >= 0x10) {
                text = String.format("S%d", i - 0x10 + 1);
            } else {
                // show function "F*" keys
                text = String.format("F%d", i + 1);
            }

            Key key = new Key(i, text);
            key.addMouseListener(keyMouseListener);
            keys.add(key);

            // there will be two rows and 16 columns.
            int y = i / 16;
            // Integer division puts ids 0 to 15 in row 0 and 16 to 31 in row 1; id 17 gives y = 1
            // and x = 17 - 16 = 1, directly below F2.
            int x = i - y * 16;

            GridBagConstraintsBuilder gbc = new GridBagConstraintsBuilder(x, y);

            // define internal padding of the key.
            gbc.ipadx(2);
            gbc.ipady(2);

            add(key, gbc.build());
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // register components again, also after an earlier removeNotify
        refModel = new WeakReference<>(keyMouseListener.model);
        // Removing before adding keeps a repeated addNotify from registering the listener twice,
        // which would repaint every key twice per change.
        refModel.get().removeTableModelListener(tableModelListener);
        refModel.get().addTableModelListener(tableModelListener);

        // The list is rebuilt from the actual children, and each mouse listener is removed before
        // it is added for the same reason as above.
        keys.clear();
        for (Component component : getComponents()) {
            if (component instanceof Key) {
                Key key = (Key) component;
                key.removeMouseListener(keyMouseListener);
                key.addMouseListener(keyMouseListener);
                keys.add(key);
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // unregister components
        refModel.get().removeTableModelListener(tableModelListener);

        for (Key key : keys) {
            key.removeMouseListener(keyMouseListener);
        }

        keys.clear();
        // Only keyMouseListener still holds the model after this, and addNotify builds the weak
        // handle again from it.
        refModel.clear();
    }

    private static final class KeyMouseListener extends MouseAdapter {

        private final MacroKeyTableModel model;

        KeyMouseListener(MacroKeyTableModel model) {
            this.model = model;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a single click on a Key selects it, so a click counted as 2 or more is ignored
            // here.
            if (e.getClickCount() == 1 && e.getSource() instanceof Key) {
                model.setCurrentKey(((Key) e.getSource()).getId());
            }
        }

    }

    /**
     * A single Key that can be activated or not.
     */
    private static final class Key extends JComponent {

        private final static int SIZE = 20;
        private final int id;
        private final String text;
        private boolean activated = false;
        private boolean isHighlighting = false;

        Key(int id, String text) {
            this.id = id;
            this.text = text;
            setPreferredSize(new Dimension(SIZE, SIZE));

            // Hover only toggles isHighlighting and repaints; selection comes from the shared
            // KeyMouseListener that the panel adds.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    isHighlighting = true;
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    isHighlighting = false;
                    repaint();
                }
            });
        }

        public int getId() {
            return id;
        }

        public void setActivated(boolean activated) {
            this.activated = activated;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            if (isHighlighting) {
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, SIZE - 1, SIZE - 1);
            }

            g2.setFont(g2.getFont().deriveFont(9f));
            // An active, hovered key gets a FullAccessColor outline with text in that colour. An
            // active key that is not hovered is filled with that colour and gets white text. An
            // inactive key gets a light grey outline and grey text, drawn over the white hover
            // fill when hovered.
            g2.setColor(activated ? UIManager.getColor("FullAccessColor") : Color.LIGHT_GRAY);

            // if the key is activated and not highlighted we draw filled background
            if (activated) {
                if (isHighlighting) {
                    g2.drawRect(0, 0, SIZE - 1, SIZE - 1);
                } else {
                    g2.fillRect(0, 0, SIZE - 1, SIZE - 1);
                    g2.setColor(Color.WHITE);
                }
            } else {
                g2.drawRect(0, 0, SIZE - 1, SIZE - 1);
                g2.setColor(Color.GRAY);
            }

            // draw key text
            FontMetrics metrics = g2.getFontMetrics();
            int textWidth = metrics.stringWidth(text);
            // The text is centred across the 20 pixel cell with its baseline at y = 14; a label 10
            // pixels wide starts at x = (20 - 10) / 2 = 5.
            g2.drawString(text, (SIZE - textWidth) / 2, 0x0e);
        }

    }

}
