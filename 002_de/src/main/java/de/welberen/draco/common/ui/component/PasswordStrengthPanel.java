/*
 * Shows a password strength meter made of a text label and three colored bars. checkPassword
 * scores the given text and stores the result in the shared strength field. It then sets the
 * label's text and color and requests a repaint. The inner StatusLabel reads that same field while
 * painting to decide how many bars get the strength color. Empty input hides the text and greys
 * all bars.
 */
package de.welberen.draco.common.ui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PasswordStrengthPanel extends JPanel {

    enum Strength {NONE, WEAK, MEDIUM, STRONG};
    /**
     * Looked up once from UIManager when the class loads, so later look-and-feel changes do not
     * affect these three colors.
     */
    private static final Color WEAK_COLOR = UIManager.getColor("NoAccessColor");
    private static final Color MEDIUM_COLOR = UIManager.getColor("VideoAccessColor");
    private static final Color STRONG_COLOR = UIManager.getColor("FullAccessColor");
    private final JLabel label = new JLabel();
    /**
     * Written only by checkPassword and read by StatusLabel while painting; it is null before the
     * first check, and the painter then greys every bar, as it does for NONE.
     */
    private Strength strength;

    public PasswordStrengthPanel() {
        super(new FlowLayout());

        label.setVisible(false);
        add(new StatusLabel());
        add(label);
    }


    /**
     * NONE shares the default branch with STRONG, so callers pass only WEAK, MEDIUM or STRONG.
     */
    private Color getStrengthColor(Strength strength) {
        switch (strength) {
            case WEAK:
                return WEAK_COLOR;
            case MEDIUM:
                return MEDIUM_COLOR;
            case STRONG:
            default:
                return STRONG_COLOR;
        }
    }

    /**
     * password must not be null, since isEmpty is called on it directly; the final repaint makes
     * the bars reflect the new strength.
     */
    public void checkPassword(final String password) {
        strength = password.isEmpty() ? Strength.NONE : checkPasswordStrength(password);
        if (strength == Strength.NONE) {
            label.setVisible(false);
        }
        else {
            label.setVisible(true);
            switch (strength) {
                case WEAK:
                    label.setText(Bundle.PasswordStrengthPanel_weak());
                    break;
                case MEDIUM:
                    label.setText(Bundle.PasswordStrengthPanel_medium());
                    break;
                case STRONG:
                default:
                    label.setText(Bundle.PasswordStrengthPanel_strong());
            }
            label.setForeground(getStrengthColor(strength));
        }
        repaint();
    }

    /**
     * Each of five checks adds one point. For example, "abcdefgh" scores 2 (WEAK), "Abcdefg1"
     * scores 4 (MEDIUM) and "Abcdef1!" scores 5 (STRONG).
     */
    private Strength checkPasswordStrength(final String password) {
        int minLength = 8;
        int score = 0;

        // Mindestlänge prüfen
        if (password.length() >= minLength) {
            score++;
        }

        // Großbuchstaben prüfen
        boolean hasUppercase = !password.equals(password.toLowerCase());
        if (hasUppercase) {
            score++;
        }

        // Kleinbuchstaben prüfen
        boolean hasLowercase = !password.equals(password.toUpperCase());
        if (hasLowercase) {
            score++;
        }

        // Zahlen prüfen
        boolean hasDigit = password.matches(".*\\d.*");
        if (hasDigit) {
            score++;
        }

        // Sonderzeichen prüfen
        boolean hasSpecialChar = !password.matches("[A-Za-z0-9]*");
        if (hasSpecialChar) {
            score++;
        }

        if (score < 3) {
            return Strength.WEAK;
        } else if (score < 5) {
            return Strength.MEDIUM;
        } else {
            return Strength.STRONG;
        }
    }

    private class StatusLabel extends JLabel {

        public StatusLabel() {
            setPreferredSize(new Dimension(100, 20));
        }


        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            final Graphics2D g2 = (Graphics2D) g.create();

            // At the preferred 100x20 size, the bar height is 6 and each bar is 30 wide. The bars
            // sit at x 0, 35 and 70 with y 7.
            final int size = (int) (getHeight() * 0.3f);
            final int gap = 5;
            final int w = (getWidth() - gap * 2) / 3;
            final int y = (getHeight() - size) / 2;

            final Color disabledColor = UIManager.getColor("metroBackgroundDisabled");

            // The first bar is lit for WEAK and up, the second for MEDIUM and up, and the third
            // only for STRONG.
            if (strength == Strength.WEAK || strength == Strength.MEDIUM || strength == Strength.STRONG) {
                g2.setColor(getStrengthColor(strength));
            }
            else {
                g2.setColor(disabledColor);
            }
            g2.fillRect(0, y, w, size);
            if (strength == Strength.MEDIUM || strength == Strength.STRONG) {
                g2.setColor(getStrengthColor(strength));
            }
            else {
                g2.setColor(disabledColor);
            }
            g2.fillRect(w + gap, y, w, size);
            if (strength == Strength.STRONG) {
                g2.setColor(getStrengthColor(strength));
            }
            else {
                g2.setColor(disabledColor);
            }
            g2.fillRect((w + gap) * 2, y, w, size);
            g2.dispose();
        }

    }
}
