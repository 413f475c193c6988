/*
 * Edits a screen resolution as two digit-only subfields (width and height) with an "x" label
 * between them, all laid out inside the outer JTextField. Text given to the outer field goes into
 * the width subfield. That subfield's document filter keeps digits up to the length of the maximum
 * and passes whatever follows an 'x', or overflows, on to the height subfield. Reading the outer
 * field joins both parts as "WxH", with an empty part read as 0. Listener registration, enabled
 * state and name are copied onto the subfields, and losing focus clamps a subfield into
 * 0..maximum.
 */
package de.welberen.draco.common.ui.text;

import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class ResolutionTextField extends JTextField {

    private static final Logger LOG = Logger.getLogger(ResolutionTextField.class.getName());
    /**
     * Several methods index elements 0 and 1 directly, so the code relies on exactly two
     * subfields.
     */
    private static final int FIELD_COUNT = 2;
    /**
     * 8192 has four digits, so by default each subfield holds at most four characters.
     */
    private static final int MAX_DEFAULT = 8192;
    /**
     * Makes each subfield repaint the outer field whenever it gains or loses focus.
     */
    private static final boolean C_MARK_ON_FOKUS = true;
    /**
     * When true, focus gained by a mouse click does not select the subfield's text; only other
     * focus changes, such as Tab, do.
     */
    private static final boolean C_ONLY_MARK_ON_TAB = true;
    /**
     * Has no initialiser, so an array created while the superclass constructor runs is kept after
     * field initialisation.
     */
    private ResolutionField[] resolutionFields;
    private JLabel lblX;
    /**
     * Set while code, not the user, writes into a subfield; replaceContent then leaves focus and
     * caret alone.
     */
    private boolean silentWrite = false;
    private int maximumResolution;
    /**
     * Number of decimal digits in the maximum, e.g. 8192 gives 4; it caps how many characters one
     * subfield accepts.
     */
    private int digitCount;

    public ResolutionTextField() {
        this(MAX_DEFAULT);
    }

    public ResolutionTextField(int maximumResolution) {
        this.maximumResolution = maximumResolution;
        // Example: maximumResolution 1920 gives "1920".length() = 4.
        this.digitCount = String.valueOf(maximumResolution).length();
        // The subfields may already exist here, because addPropertyChangeListener created them
        // during the superclass constructor.
        if (resolutionFields == null) {
            initResolutionFields();
            //The fields are needed as sample for the colors of the label
            initXLabel();
        }
        // Subfields built during the superclass constructor read a digit count of 0, so their
        // column width is set again here.
        for (ResolutionField rf : resolutionFields) {
            rf.setColumns(digitCount);
        }
        // Builds the layout now; the update() reached through updateUI during construction may
        // have returned early with no subfields.
        update();
    }

    /**
     * Links the subfields into a prev/next chain so forwarded input and cursor keys can move
     * between neighbours.
     */
    private void initResolutionFields() {
        resolutionFields = new ResolutionField[FIELD_COUNT];
        for (int i = 0; i < FIELD_COUNT; i++) {
            resolutionFields[i] = new ResolutionField(this);
            if (i != 0) {
                resolutionFields[i].setPrev(resolutionFields[i - 1]);
                resolutionFields[i - 1].setNext(resolutionFields[i]);
            }
        }
    }

    private void initXLabel() {
        lblX = buildLabel();
    }

    /**
     * Must run after initResolutionFields, because the label copies its colours from the first
     * subfield.
     */
    private JLabel buildLabel() {
        JLabel label = new JLabel("x");
        label.setOpaque(false);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicking the separator moves focus to the width subfield.
                if (resolutionFields != null && resolutionFields[0] != null) {
                    resolutionFields[0].requestFocus();
                }
            }
        });
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBackground(resolutionFields[0].getBackground());
        label.setForeground(resolutionFields[0].getForeground());

        return label;
    }

    /**
     * Each listener is also registered on every subfield, so their property changes reach the same
     * listener.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // during super-ctr, resolutionFields are not yet initialized...
        if (resolutionFields == null) {
            initResolutionFields();
            initXLabel();
        }
        super.addPropertyChangeListener(listener);
        for (ResolutionField rf : resolutionFields) {
            rf.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        for (ResolutionField rf : resolutionFields) {
            rf.removePropertyChangeListener(listener);
        }
    }

    /**
     * The outer field is made non-focusable in update(), so it reports focus when either subfield
     * has it.
     */
    @Override
    public boolean hasFocus() {
        // because the lblX is always unfocused
        if (null == resolutionFields
                || null == resolutionFields[0]
                || null == resolutionFields[1]) {
            return false;
        }
        return resolutionFields[0].hasFocus()
                || resolutionFields[1].hasFocus();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        update();
    }

    /**
     * Returns early until both subfields exist. Grid weights of 3, 1 and 3 give the two subfields
     * most of any extra width.
     */
    private void update() {
        if (null == resolutionFields
                || null == resolutionFields[0]
                || null == resolutionFields[1]) {
            return;
        }
        // adds all text fields and seperator labels
        setLayout(new GridBagLayout());

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(3).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);

        add(resolutionFields[0], gbcb.build());

        gbcb = new GridBagConstraintsBuilder(1, 0)
                .weightx(1).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);

        add(lblX, gbcb.build());

        gbcb = new GridBagConstraintsBuilder(2, 0)
                .weightx(3).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(resolutionFields[1], gbcb.build());

        // Keeps Tab traversal on the subfields instead of the container.
        setFocusable(false);
    }

    /**
     * @return the maximumResolution
     */
    public int getMaximumResolution() {
        return maximumResolution;
    }

    /**
     * @return the digitCount
     */
    public int getDigitCount() {
        return digitCount;
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        for (ResolutionField rf : resolutionFields) {
            rf.setEnabled(state);
        }
        lblX.setEnabled(state);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        for (ResolutionField rf : resolutionFields) {
            rf.setName(name);
        }
    }

    /**
     * Both subfields must hold an integer from 0 to the maximum. This has a side effect: a
     * non-empty invalid subfield is emptied.
     */
    public boolean isInputValid() {
        if (resolutionFields == null) {
            return false;
        }
        for (int i = 0; i < FIELD_COUNT; i++) {
            if (!isFieldValid(resolutionFields[i])) {
                return false;
            }
        }
        return true;

    }

    /**
     * True only when both subfields are blank after trimming.
     */
    public boolean isFieldEmpty() {
        return resolutionFields[0].getText().trim().isEmpty() && resolutionFields[1].getText().trim().isEmpty();
    }

    /**
     * Checks if the given textField contains a valid input. If the input is
     * invalid, the contents of the field are set to "".
     *
     * @param textField the field to verify.
     * @return false if the input is not a number or not between 0 and the
     * resolution's maximum.
     */
    private boolean isFieldValid(JTextField textField) {
        String text = textField.getText().trim();
        // An empty field is reported invalid but is left unchanged.
        if (text.length() == 0) {
            return false;
        }

        int result;
        try {
            result = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            textField.setText("");
            return false;
        }

        // Example: with a maximum of 8192, "9000" fails here and the field is cleared.
        if (result > getMaximumResolution() || result < 0) {
            textField.setText("");
            return false;
        }
        return true;
    }

    // ResolutionString is of form "NUMxNUM" or "NUM"
    public void setResolutionString(String resolutionString) {
        if (null == resolutionString) {
            return;
        }
        resolutionFields[0].silentOverwrite(resolutionString);
    }

    /**
     * Empty parts become 0. Example: width "1920" with an empty height gives "1920x0".
     */
    public String getResolution() {
        String first = resolutionFields != null ? resolutionFields[0].getText().trim() : "0";
        if (first.isEmpty()) {
            first = "0";
        }
        String second = resolutionFields != null ? resolutionFields[1].getText().trim() : "0";
        if (second.isEmpty()) {
            second = "0";
        }
        return String.format("%sx%s", first, second);
    }

    /**
     * An empty width is read as 0.
     */
    public int getResolutionWidth() {
        String text = resolutionFields != null ? resolutionFields[0].getText().trim() : "0";
        if (text.isEmpty()) {
            text = "0";
        }
        return Integer.parseInt(text);
    }

    /**
     * An empty height is read as 0.
     */
    public int getResolutionHeighth() {
        String text = resolutionFields != null ? resolutionFields[1].getText().trim() : "0";
        if (text.isEmpty()) {
            text = "0";
        }
        return Integer.parseInt(text);
    }

    /**
     * Routed through setResolutionString, so null is ignored and the text is split over both
     * subfields.
     */
    @Override
    public void setText(String text) {
        setResolutionString(text);
    }

    /**
     * getText of the compound textField returns the resolution e.g. "1920x1080"
     *
     * @return resolution
     */
    @Override
    public String getText() {
        return getResolution();
    }

    /**
     * A textfield that handles a resolution, either a part or the complete
     * resolution can be set or get.
     */
    private static final class ResolutionField extends JTextField {

        private ResolutionField prev = null;
        private ResolutionField next = null;
        /**
         * Gives access to the maximum, the digit count and the shared silentWrite flag.
         */
        private final ResolutionTextField resolutionTextField;

        private final PlainDocument doc;
        private final ResolutionDocumentFilter filter;

        /**
         * The column count comes from the owner's digit count, which is still 0 when this runs
         * during the owner's superclass constructor.
         */
        ResolutionField(ResolutionTextField resolutionTextField) {
            super(resolutionTextField.getDigitCount());
            this.resolutionTextField = resolutionTextField;
            this.doc = new PlainDocument();
            filter = new ResolutionDocumentFilter();
            doc.setDocumentFilter(filter);
            setDocument(doc);

            addKeyListener(new ResolutionFieldKeyListener());

            ResolutionFieldFocusHandler focusHandler = new ResolutionFieldFocusHandler(resolutionTextField);
            addFocusListener(focusHandler);
            addMouseListener(focusHandler);

            // A zero-width border and no opaque background let the outer field's border and
            // background show around both subfields.
            setBorder(BorderFactory.createLineBorder(Color.WHITE, 0));
            setHorizontalAlignment(SwingConstants.CENTER);
            setOpaque(false);
        }

        private boolean hasNext() {
            return next != null;
        }

        private boolean hasPrev() {
            return prev != null;
        }

        public void setNext(ResolutionField next) {
            this.next = next;
        }

        public ResolutionField getNext() {
            return this.next;
        }

        public void setPrev(ResolutionField prev) {
            this.prev = prev;
        }

        public ResolutionField getPrev() {
            return this.prev;
        }

        public boolean isLast() {
            return !hasNext();
        }

        public boolean isFirst() {
            return !hasPrev();
        }

        /**
         * Make sure this line ends with a valid number. If the number is not
         * in between 0 and the maximum resolution, bring it to that range.
         * When the text is not a number set it to 0.
         */
        public void doCorrect() {
            // Parses this subfield's own text. Example with a maximum of 8192: "9000" is rewritten
            // to "8192", and empty text fails to parse and becomes "0". Text already in range is
            // not rewritten.
            try {
                int number = Integer.parseInt(getText());
                int numberNew = number;
                numberNew = Math.min(numberNew, resolutionTextField.getMaximumResolution());
                numberNew = Math.max(numberNew, 0);

                if (number != numberNew) {
                    silentOverwrite(Integer.toString(numberNew));
                }
            } catch (NumberFormatException e) {
                int number = 0;
                silentOverwrite(Integer.toString(number));
            }
        }

        /**
         * The shared flag stops focus and caret moves while text is written from code;
         * replaceContent checks it.
         */
        public void silentOverwrite(String text) {
            resolutionTextField.silentWrite = true;
            replaceContent(text);
            resolutionTextField.silentWrite = false;
        }

        /**
         * Selects all the text so the next keystroke replaces the whole value.
         */
        public void beginOverwrite() {
            requestFocus();
            selectAll();
        }

        /**
         * A null bypass marks the call as coming from code rather than from a document edit.
         */
        public void replaceContent(String input) {
            try {
                replaceContent(null, 0, getText().length(), input, null);
            } catch (BadLocationException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        /**
         * Shared by typed input, which comes through the document filter with a bypass, and by
         * code-driven writes, where the bypass is null.
         */
        private void replaceContent(DocumentFilter.FilterBypass filterBypass, int insertOffset, int replaceLength, String input, AttributeSet attrs) throws BadLocationException {
            // Max amount of chars to insert
            int maxInsert = resolutionTextField.getDigitCount() - getText().length() + replaceLength;
            int insertChars = 0;
            char[] addCharArr = new char[maxInsert];
            int processedChars = 0;
            boolean dotAccepted = false;
            while (input.length() > processedChars) {
                char c = input.charAt(processedChars);
                // An 'x' at the very start with nothing replaced is dropped. Otherwise it ends
                // this subfield's part and hands the rest of the input to the next subfield.
                if (c == 'x') {
                    // only accepted, if we insert something already
                    processedChars++;
                    if (insertOffset + insertChars <= 0 && replaceLength <= 0) {
                        continue;
                    }
                    dotAccepted = true;
                    break;
                } else if (Character.isDigit(c)) {
                    if (insertChars < maxInsert) {
                        addCharArr[insertChars] = c;
                        ++insertChars;
                        ++processedChars;
                    } else {
                        // cancel, we reached our maximum number of chars to insert
                        break;
                    }
                } else {
                    // Characters that are neither digits nor 'x' are skipped.
                    processedChars++;
                }
            }
            // Typed input without digits leaves the document unchanged, so stray characters are
            // swallowed.
            if (insertChars > 0 || (filterBypass != null && input.isEmpty())) {
                String insert = new String(addCharArr).substring(0, insertChars);
                if (filterBypass != null) {
                    filterBypass.replace(insertOffset, replaceLength, insert, attrs);
                } else {
                    // setText goes back through the document and its filter, this time with the
                    // bypass and only digits.
                    setText(insert);
                }
            } else if (filterBypass == null) {
                // Text set from code without digits clears this field and the following ones.
                doc.remove(0, doc.getLength());
                // The following subfield is cleared only when all of the input was read, e.g. for
                // setResolutionString("").
                if (hasNext() && input.length() <= processedChars) {
                    getNext().replaceContent("");
                }
            }

            // cursor position after this method
            boolean putCursorToUs = !resolutionTextField.silentWrite;

            /**
             * Forward the chars not consumed and set cursor position
             */
            if (hasNext()) {
                // Add missing characters and forward focus if needed
                if (input.length() > processedChars) {
                    // Example: typing "x" after "1920" accepts the 'x', inserts nothing here and
                    // moves focus to the height subfield.
                    String nextString = input.substring(processedChars);
                    if (!resolutionTextField.silentWrite) {
                        getNext().requestFocus();
                    }
                    getNext().replaceContent(nextString);
                    // cursor will be set there - so do not set it later here.
                    putCursorToUs = false;
                } else if (insertChars == maxInsert || dotAccepted) {
                    if (!resolutionTextField.silentWrite) {
                        getNext().requestFocus();
                    }
                    putCursorToUs = false;
                }
            }
            if (putCursorToUs) {
                requestFocus();
                if (insertChars > 0) {
                    // Puts the caret just after the inserted digits.
                    select(insertOffset + insertChars, insertOffset + insertChars);
                }
            }
        }

        /**
         * Filters out all incoming keys and redirects them. If a digit is
         * inserted it will be handled by the current instance of
         * ResolutionField. If an 'x' is inserted, focus will be forwarded to the
         * next ResolutionField and the keystroke will be thrown away. All other
         * chars will be swallowed silently.
         */
        private final class ResolutionDocumentFilter extends DocumentFilter {

            @Override
            public void remove(DocumentFilter.FilterBypass filterBypass, int offset, int length) throws BadLocationException {
                // Deletions pass through unchanged; only insertions are filtered.
                filterBypass.remove(offset, length);
            }

            @Override
            public void replace(DocumentFilter.FilterBypass filterBypass, int insertOffset, int replaceLength, String input, AttributeSet attrs) throws BadLocationException {
                // Every typed or pasted insertion and replacement is checked and split by
                // replaceContent.
                replaceContent(filterBypass, insertOffset, replaceLength, input, attrs);
            }
        }

        /**
         * KeyListener to handle cursor keys within the resolution fields
         */
        private final class ResolutionFieldKeyListener extends KeyAdapter {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // At the left edge, Backspace or Left moves focus to the previous subfield.
                    if (0 == getCaretPosition()) {
                        if (hasPrev()) {
                            getPrev().requestFocus();
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    // At the right edge, Right moves focus to the next subfield.
                    if (getText().length() == getCaretPosition()) {
                        if (hasNext()) {
                            getNext().requestFocus();
                        }
                    }
                }
            }
        }

        /**
         * FocusListener that handles exactly one ResolutionField but
         * interacts with the whole ResolutionTextField. Repaints it on
         * focus changes.
         */
        private final class ResolutionFieldFocusHandler extends MouseAdapter implements FocusListener {

            private long lastMouseDown;
            private final ResolutionTextField resolutionTextField;

            ResolutionFieldFocusHandler(ResolutionTextField resolutionTextField) {
                this.resolutionTextField = resolutionTextField;
            }

            @Override
            public void focusLost(FocusEvent e) {
                // The outer field's look depends on hasFocus(), which reads the subfields, so it
                // is repainted on each focus change.
                if (C_MARK_ON_FOKUS) {
                    resolutionTextField.repaint();
                }
                // A temporary loss, such as the window losing focus, skips the correction so the
                // user can go on typing afterwards.
                if (e.isTemporary()) {
                    return;
                }
                doCorrect();
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (C_MARK_ON_FOKUS) {
                    resolutionTextField.repaint();
                }
                // If the focus event carries the same time as the last mouse press, a click caused
                // it; any other time counts as keyboard focus.
                boolean isTabKey = lastMouseDown != EventQueue.getMostRecentEventTime();
                if (!C_ONLY_MARK_ON_TAB || isTabKey) {
                    beginOverwrite();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Stores the press time that focusGained compares against.
                lastMouseDown = e.getWhen();
            }

        }
    }
}
