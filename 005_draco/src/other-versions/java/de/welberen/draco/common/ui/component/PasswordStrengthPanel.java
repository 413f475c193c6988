/*
 * Rates a typed password and shows the result as three coloured bars and a text label. Callers
 * pass each new password to checkPassword, which scores it, stores the result in the shared
 * strength field, sets the label text and colour, and repaints. The inner bar component reads the
 * same field while painting, so the bars and the label always agree. The three colours come from
 * UIManager keys that are read once, when the class loads.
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

    private static final Color WEAK_COLOR = UIManager.getColor("NoAccessColor");
    private static final Color MEDIUM_COLOR = UIManager.getColor("VideoAccessColor");
    private static final Color STRONG_COLOR = UIManager.getColor("FullAccessColor");

    private final JLabel label = new JLabel();
    /**
     * Null until the first checkPassword call; while it is null or NONE, all three bars paint in
     * the disabled colour.
     */
    private Strength strength;

    enum Strength {
        NONE, WEAK, MEDIUM, STRONG
    }

    public PasswordStrengthPanel() {
        super(new FlowLayout());
        label.setVisible(false);
        add(new StatusLabel());
        add(label);
    }

    /**
     * NONE also falls into the default branch, but callers only ask for a colour once the strength
     * is WEAK, MEDIUM or STRONG.
     */
    private Color getStrengthColor(Strength strength) {
        switch (strength) {
            case WEAK:
                return WEAK_COLOR;
            case MEDIUM:
                return MEDIUM_COLOR;
            default:
                return STRONG_COLOR;
        }
    }

    /**
     * The password must not be null, because isEmpty is called on it. An empty string gives NONE
     * and hides the label; any other string is scored.
     */
    public void checkPassword(String password) {
        strength = password.isEmpty() ? Strength.NONE : checkPasswordStrength(password);
        if (strength == Strength.NONE) {
            label.setVisible(false);
        } else {
            label.setVisible(true);
            switch (strength) {
                case WEAK:
                    label.setText(Bundle.PasswordStrengthPanel_weak());
                    break;
                case MEDIUM:
                    label.setText(Bundle.PasswordStrengthPanel_medium());
                    break;
                default:
                    label.setText(Bundle.PasswordStrengthPanel_strong());
                    break;
            }
            label.setForeground(getStrengthColor(strength));
        }
        repaint();
    }

    /**
     * Scores one point each for a length of at least 8, an uppercase letter, a lowercase letter, a
     * digit, and a character outside A-Z, a-z and 0-9. A score of 0–2 is WEAK, 3–4 is MEDIUM, and
     * only 5 is STRONG. For example, "abc12345" earns length, lowercase and digit for 3, giving
     * MEDIUM, while "Abc!1234" earns all five.
     */
    private Strength checkPasswordStrength(String password) {
        int minLength = 8;
        int score = 0;

        if (password.length() >= minLength) {
            score++;
        }

        // Finds each letter case by comparing the password with its case-converted copy, so a
        // password of only digits and symbols counts as having neither uppercase nor lowercase.
        boolean hasUppercase = !password.equals(password.toLowerCase());
        if (hasUppercase) {
            score++;
        }

        boolean hasLowercase = !password.equals(password.toUpperCase());
        if (hasLowercase) {
            score++;
        }

        boolean hasDigit = password.matches(".*\\d.*");
        if (hasDigit) {
            score++;
        }

        // True when any character is not an ASCII letter or digit, so spaces and accented letters
        // also count as special.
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

    /**
     * An inner class, so paintComponent can read the outer panel's strength field; the panel's
     * repaint in checkPassword redraws it.
     */
    private class StatusLabel extends JLabel {
        StatusLabel() {
            super();
            setPreferredSize(new Dimension(100, 20));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();

            // Bar dimensions
            int size = (int)(getHeight() * 0.3f);
            int gap = 5;
            // The bars are 30% of the height tall and share the width left after two 5-pixel gaps.
            // At the preferred 100×20 size, each bar is 6 high and 30 wide, at x = 0, 35 and 70,
            // with y = 7.
            int w = (getWidth() - 2 * gap) / 3;
            int y = (getHeight() - size) / 2;

            // Disabled color
            Color disabledColor = UIManager.getColor("metroBackgroundDisabled");

            // First bar (weak)
            if (strength == Strength.WEAK || strength == Strength.MEDIUM || strength == Strength.STRONG) {
                // Any rating from WEAK up lights the first bar. Every lit bar uses the current
                // strength's colour, so MEDIUM shows two bars, both in the medium colour.
                g2.setColor(getStrengthColor(strength));
            } else {
                g2.setColor(disabledColor);
            }
            g2.fillRect(0, y, w, size);

            // Second bar (medium)
            if (strength == Strength.MEDIUM || strength == Strength.STRONG) {
                g2.setColor(getStrengthColor(strength));
            } else {
                g2.setColor(disabledColor);
            }
            g2.fillRect(w + gap, y, w, size);

            // Third bar (strong)
            if (strength == Strength.STRONG) {
                g2.setColor(getStrengthColor(strength));
            } else {
                g2.setColor(disabledColor);
            }
            g2.fillRect((w + gap) * 2, y, w, size);

            // g2 comes from g.create(), so disposing it drops the colour changes made here and
            // leaves the passed-in Graphics untouched.
            g2.dispose();
        }
    }
}
