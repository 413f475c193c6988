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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * Resolution text display divided in two text fields representing width and height.
 *
 */
public class ResolutionTextField extends JTextField {

    private static final Logger LOG = Logger.getLogger(ResolutionTextField.class.getName());

    // Number of Fields to handle
    private static final int FIELD_COUNT = 2; // bidimensional

    // default maximum possible resolution
    private static final int MAX_DEFAULT = 8192;

    // do we want to have text marked when jumping to WxH Field?
    private static final boolean C_MARK_ON_FOKUS = true;
    // only mark on TAB jump, i.e. not on click and keep normal caret position
    private static final boolean C_ONLY_MARK_ON_TAB = true;

    // array of actual text fields
    private ResolutionField[] resolutionFields;
    // component between the WxH fields
    private javax.swing.JLabel lblX;
    // silent write- do not send events when writing to fields
    private boolean silentWrite = false;

    // maximum possible resolution
    private int maximumResolution;
    // number of digits expected
    private int digitCount;

    /**
     * Initializes the UI of a wxh Resolution Field fit for resolution range
     * 0...MAX_DEFAULT
     */
    public ResolutionTextField() {
        this(MAX_DEFAULT);
    }

    /**
     * Initializes the UI of a wxh Resolution Field fit for your specified
     * resolution range 0...maximumResolution the range is applies to both
     * fields.
     *
     * @param maximumResolution maximum resolution possible
     */
    public ResolutionTextField(int maximumResolution) {

        this.maximumResolution = maximumResolution;
        //determined by the max number of the resolution
        digitCount = String.valueOf(maximumResolution).length();

        // The look and feel can register listeners while the JTextField super constructor runs,
        // and the overridden addPropertyChangeListener then builds the fields early. Building them
        // again here would lose those listeners.
        if (null == resolutionFields) {
            initResolutionFields();
            initXLabel();
        }
        for (ResolutionField rf : resolutionFields) {
            rf.setColumns(digitCount);
        }
        update();
    }

    /**
     * Links the fields into a chain: fields[0].next is fields[1] and fields[1].prev is fields[0].
     */
    private void initResolutionFields() {
        resolutionFields = new ResolutionField[FIELD_COUNT];
        for(int i = 0; i < FIELD_COUNT; i++) {
            resolutionFields[i] = new ResolutionField(this);
            if (i != 0) {
                resolutionFields[i].setPrev(resolutionFields[i-1]);
                resolutionFields[i-1].setNext(resolutionFields[i]);
            }
        }
    }

    private void initXLabel() {
        lblX = buildLabel();
    }

    private javax.swing.JLabel buildLabel() {
        javax.swing.JLabel label = new javax.swing.JLabel("x");
        label.setOpaque(false);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (resolutionFields != null && resolutionFields[0] != null) {
                    resolutionFields[0].requestFocus();
                }
            }
        });
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // This reads resolutionFields[0], so initXLabel must always run after
        // initResolutionFields.
        label.setBackground(resolutionFields[0].getBackground());
        label.setForeground(resolutionFields[0].getForeground());
        return label;
    }

    /**
     * Adds given propChangeListener to {@code this} and all sub components,
     * i.e. all text fields;
     *
     * @param p PropertyChangeListener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener p) {
        // Can run during super construction, before the constructor body has built the fields.
        if (null == resolutionFields) {
            initResolutionFields();
            initXLabel();
        }

        super.addPropertyChangeListener(p);

        for (ResolutionField rf : resolutionFields) {
            rf.addPropertyChangeListener(p);
        }
    }

    /**
     * Removes given propChangeListener from {@code this} and all sub
     * components, i.e. all text fields;
     *
     * @param p PropertyChangeListener
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener p) {
        super.removePropertyChangeListener(p);

        for (ResolutionField rf : resolutionFields) {
            rf.removePropertyChangeListener(p);
        }
    }

    /**
     * Do we current have focus. For convenience the test is done for any
     * contained field which may have focus
     *
     * @return boolean true if any field has focus
     */
    @Override
    public boolean hasFocus() {
        // Can be asked during super construction, while the fields do not exist yet.
        if ((null == resolutionFields) || (null == resolutionFields[0]) || (null == resolutionFields[1])) {
            return false;
        }
        return resolutionFields[0].hasFocus() || resolutionFields[1].hasFocus();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The super constructor also calls updateUI, and update returns early while the fields are
        // null. After a look and feel change, add moves each child instead of duplicating it.
        update();
    }

    /**
     * updates the sub components and adds them to {@code this}.
     */
    private void update() {
        if ((null == resolutionFields) || (null == resolutionFields[0]) || (null == resolutionFields[1])) {
            return;
        }
        // we want a grid bag layout to align width and height fields plus one centered component (X)
        setLayout(new GridBagLayout());
        // first field (width)
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(3.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(resolutionFields[0], gbcb.build());
        // static x
        gbcb = new GridBagConstraintsBuilder(1, 0).weightx(1.).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(lblX, gbcb.build());
        // second field (height)
        gbcb = new GridBagConstraintsBuilder(2, 0).weightx(3.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
        add(resolutionFields[1], gbcb.build());
        // the composite itself is not focusable, only its fields are
        setFocusable(false);
    }

    /**
     * @return maximum possible resolution
     */
    public int getMaximumResolution() {
        return this.maximumResolution;
    }

    /**
     * @return number of digits supported per field
     */
    public int getDigitCount() {
        return this.digitCount;
    }

    /**
     * Enables/Disables all sub components including this, i.e. text fields.
     *
     * @param state enabled state of fields and this
     */
    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        for (ResolutionField rf : resolutionFields) {
            rf.setEnabled(state);
        }
        lblX.setEnabled(state);
    }

    /**
     * Distributes the given name over {@code this} and all sub components. Be
     * careful doing this since you might end up with text fields named equal
     * within the same parent.
     *
     * @param name name for {@code this} and all sub components
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        for (ResolutionField rf : resolutionFields) {
            rf.setName(name);
        }
    }

    /**
     * This method checks whether the input is valid.
     *
     * @return true if the input is valid, otherwise false
     */
    public boolean isInputValid() {
        if (null == resolutionFields) {
            return false;
        }
        // This check has a side effect: isFieldValid clears any field it rejects.
        for(int i = 0; i < FIELD_COUNT; i++) {
            if (!isFieldValid(resolutionFields[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether all fields are empty.
     *
     * @return true if all fields are empty, otherwise false
     */
    public boolean isFieldEmpty() {
        return resolutionFields[0].getText().trim().isEmpty() &&
                resolutionFields[1].getText().trim().isEmpty();
    }

    /**
     * Checks whether the field fits the criteria (maximum resolution, numbers, no empty input).
     *
     * @param textField field to be checked
     * @return true if the field content is valid, otherwise false
     */
    private boolean isFieldValid(final JTextField textField) {
        final String str = textField.getText().trim();

        // An empty field is invalid but is left as it is.
        if (str.length() == 0) {
            return false;
        }

        final int result;

        try {
            result = Integer.parseInt(str);
        } catch (final NumberFormatException nfe) {
            textField.setText("");
            return false;
        }

        if (result > getMaximumResolution() || result < 0) {
            // Out of range content is cleared. For example, with maximum 8192 the text "9000" is
            // emptied and false is returned.
            textField.setText("");
            return false;
        }

        return true;
    }

    /**
     * Sets the resolution string, starting at the left text field.
     *
     * @param resolutionString to set
     */
    public void setResolutionString(String resolutionString) {
        if (null == resolutionString) {
            return;
        }
        // Input that overflows the first field is carried into the second one. "1920x1080" gives
        // 1920 and 1080, and so does "19201080" with 4 digits.
        resolutionFields[0].silentOverwrite(resolutionString);
    }

    /**
     * Get both resolution parts as string.
     *
     * @return the resolution as String
     */
    public String getResolution() {
        // Empty parts read as 0, so width "1920" and an empty height give "1920x0".
        String width = resolutionFields != null ? resolutionFields[0].getText().trim() : "0";
        if (width.isEmpty()) {
            width = "0";
        }
        String height = resolutionFields != null ? resolutionFields[1].getText().trim() : "0";
        if (height.isEmpty()) {
            height = "0";
        }
        return String.format("%sx%s", width, height);
    }

    /**
     * Get the 1st text field value.
     * @return the first resolution dimension
     */
    public int getResolutionWidth() {
        String width = resolutionFields != null ? resolutionFields[0].getText().trim() : "0";
        if (width.isEmpty()) {
            width = "0";
        }
        // The filter admits only digits, up to digitCount of them, so this parses except when the
        // text is blank, which becomes 0.
        return Integer.parseInt(width);
    }

    /**
     * Get the 2nd text field value.
     * @return the second resolution dimension
     */
    public int getResolutionHeighth() {
        String height = resolutionFields != null ? resolutionFields[1].getText().trim() : "0";
        if (height.isEmpty()) {
            height = "0";
        }
        return Integer.parseInt(height);
    }

    /**
     * Null is ignored. Otherwise the text goes through the first field's chain logic.
     */
    @Override
    public void setText(String text) {
        // this will de facto overwrite the first resolution field
        this.setResolutionString(text);
    }

    /**
     * Returns the composite "WxH" string, never this component's own document.
     */
    @Override
    public String getText() {
        // this will de facto return both fields as resolution String
        return this.getResolution();
    }

    private static final class ResolutionField extends JTextField {
        // previous field in the chain
        private ResolutionField prev = null;
        // next field in the chain
        private ResolutionField next = null;

        // reference to the parent which is used when doing silent write etc.
        private final ResolutionTextField resolutionTextField;

        // very basic doc
        private final PlainDocument doc;
        // this very basically define which strings can actually
        // be written into the comp
        private final ResolutionDocumentFilter filter;

        /**
         * Constructor.
         * @param resolutionTextField the parent component
         */
        public ResolutionField(ResolutionTextField resolutionTextField) {
            super(resolutionTextField.getDigitCount());
            this.resolutionTextField = resolutionTextField;
            this.doc = new PlainDocument();
            this.filter = new ResolutionDocumentFilter();
            // Every insertion, whether typed, pasted or set through setText, passes through the
            // filter and so through replaceContent.
            this.doc.setDocumentFilter(this.filter);
            this.setDocument(doc);
            this.addKeyListener(new ResolutionFieldKeyListener());
            final ResolutionFieldFocusHandler focusHandler = new ResolutionFieldFocusHandler(resolutionTextField);
            this.addFocusListener(focusHandler);
            this.addMouseListener(focusHandler);
            this.setBorder(BorderFactory.createLineBorder(Color.WHITE, 0));
            this.setHorizontalAlignment(SwingConstants.CENTER);
            // The fields are transparent and zero-bordered, so the composite's background shows
            // behind them.
            this.setOpaque(false);
        }

        /**
         * Does the field have a field following?
         *
         * @return true if {@code next} Field was set
         */
        private boolean hasNext() {
            return next != null;
        }

        /**
         * Does the field have a field preceding?
         *
         * @return true if {@code prev} Field was set
         */
        private boolean hasPrev() {
            return prev != null;
        }

        /**
         * Set this fields next reference
         *
         * @param input next ResField
         */
        public void setNext(ResolutionField input) {
            next = input;
        }

        /**
         * @return get next reference settled
         */
        public ResolutionField getNext() {
            return next;
        }

        /**
         * Set this fields previous reference.
         *
         * @param input previous ResField
         */
        public void setPrev(ResolutionField input) {
            prev = input;
        }

        /**
         * @return get previous reference settled
         */
        public ResolutionField getPrev() {
            return prev;
        }

        /**
         * Do we have Field set as next?
         *
         * @return inverse of hasNext()
         */
        public boolean isLast() {
            return !this.hasNext();
        }

        /**
         * Do we have Field set as previous?
         *
         * @return inverse of hasPrev()
         */
        public boolean isFirst() {
            return !this.hasPrev();
        }

        /**
         * Clamps the content to the range 0...maximum resolution; content that
         * is not a number is replaced by 0.
         */
        public void doCorrect() {
            // Empty or non-numeric text fails to parse and becomes "0". With maximum 8192, "9999"
            // becomes "8192". The field is rewritten only when the value changes.
            try {
                int number = Integer.parseInt(getText());
                int numberNew = number;

                numberNew = Math.min(numberNew, resolutionTextField.getMaximumResolution());
                numberNew = Math.max(numberNew, 0);

                if (number != numberNew) {
                    this.silentOverwrite(Integer.toString(numberNew));
                }
            } catch (NumberFormatException e) {
                final int number = 0;

                this.silentOverwrite(Integer.toString(number));
            }
        }

        /**
         * Overwrite the content of one field without disturbing subsequent
         * fields.
         *
         * @param text String to replace complete content of comp
         */
        public void silentOverwrite(String text) {
            // The flag is shared by both fields, so the nested write into the next field is silent
            // too, and no focus moves.
            resolutionTextField.silentWrite = true;
            this.replaceContent(text);
            resolutionTextField.silentWrite = false;
        }

        /**
         * Focuses this field and selects its content for overwrite.
         */
        public void beginOverwrite() {
            requestFocus();
            selectAll();
        }

        /**
         * Replaces the content of this field while opening for overwrite on
         * the subsequent comp and closing it on the current one whenever this
         * comp is full.
         *
         * @param input String to replace complete content of comp
         */
        public void replaceContent(String input) {
            try {
                // Replaces the whole content with no bypass. The write ends in setText, which
                // re-enters replaceContent through the filter.
                this.replaceContent(null, 0, this.getText().length(), input, null);
            } catch (BadLocationException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }

        /**
         * Processes input written to this field: digits are inserted up to the
         * digit count, an accepted 'x' or the remaining input moves on to the
         * next field.
         *
         * @param fb filter bypass
         * @param insertOffset offset to write digits to
         * @param replaceLength length of content to be replaced by
         * @param input digits to write to field starting at insertOffset
         * @param attrs attribute set of the field
         * @throws BadLocationException on bad location
         */
        private void replaceContent(DocumentFilter.FilterBypass fb, int insertOffset, int replaceLength, String input,
                AttributeSet attrs) throws BadLocationException {

            // maximum length of content to be inserted.
            // replace length since we will replace the set content for the field
            // length of this compo converted in actual length
            int maxInsert = resolutionTextField.getDigitCount() - this.getText().length() + replaceLength;
            // overall characters already inserted
            int insertChars = 0;

            // buffer for the digits to insert
            char[] addCharArr = new char[maxInsert];

            // overall characters analyzed
            int processedChars = 0;

            // delimiter accepted
            boolean dotAccepted = false;

            // The field can take up to maxInsert digits, where maxInsert is digitCount minus the
            // current length plus the replaced length. With 4 digits, "12" and nothing selected, 2
            // more fit. Letters other than 'x' are dropped, so "12a3" gives "123". The loop stops
            // at an accepted 'x' or at a digit that no longer fits, and that digit stays
            // unprocessed.
            while ( input.length() > processedChars ) {
                // signal character
                char c =  input.charAt(processedChars);

                // dot, i.e. jump to next comp shall be inserted
                if (c == 'x') {
                    // increase number of processed characters
                    processedChars++;
                    // nothing inserted yet and nothing to replace: skip the delimiter
                    if ((insertOffset + insertChars <= 0) && (replaceLength <= 0)) {
                        // A leading 'x' on an empty field with nothing to replace is ignored
                        // instead of jumping on.
                        continue;
                    }
                    // accept charcter as delemiter
                    dotAccepted = true;
                // regular digit signal
                } else if (Character.isDigit(c)) {
                    // append digits to array if number of already processed characters is less than digitCount
                    if (insertChars < maxInsert) {
                        // insert current char to buffer
                        addCharArr[insertChars] = c;
                        // increase indices
                        insertChars++;
                        processedChars++;
                        continue;
                    }
                } else {
                    // increase actual number of processed signal
                    processedChars++;
                    // try next value
                    continue;
                }
                // stop at an accepted delimiter or when this field is full
                break;
            }

            if (insertChars > 0 || (null != fb && input.isEmpty())) {
                // Only the filled part of the buffer is used, because the buffer is sized for
                // maxInsert.
                String insert = (new String(addCharArr)).substring(0, insertChars);
                // insert String to replace acutal content starting from given offset
                if (null != fb) {
                    //request insert from field
                    fb.replace(insertOffset, replaceLength, insert, attrs);
                } else { // do manual insert before/at offset
                    // With no bypass, the offset is 0 and the replace length is the whole text, so
                    // a full setText has the same effect.
                    setText(insert);
                }
            } else if (null == fb) {
                // Text set from code without digits clears this field and the following ones.
                this.doc.remove(0, this.doc.getLength());
                if (this.hasNext() && input.length() <= processedChars) {
                    this.getNext().replaceContent("");
                }
            }
            // do we want to give the caret to next here, we may be interrupted earlier
            // our output reached field maximum, we have a defined jump signal which was
            boolean putCursorToUs = !resolutionTextField.silentWrite;

            // Only a field with a successor passes input on. In the last field, extra digits and
            // anything after an 'x' are dropped.
            if (this.hasNext()) {
                // the input signals that there is overwrite for the next comp
                if (input.length() > processedChars) {
                    String nextString = input.substring(processedChars);
                    // move focus to the next comp unless writing silently
                    if (!resolutionTextField.silentWrite) {
                        this.getNext().requestFocus();
                    }
                    // assign the remaining content to the next comp
                    this.getNext().replaceContent(nextString);
                    // The next field now owns the caret, so this field must not take it back
                    // below.
                    putCursorToUs = false;
                // this comp has been maximally filled in that case take even jump signal
                } else if ((insertChars == maxInsert) || dotAccepted) {
                    //nothing to overwrite on next, but it should have focus
                    if (!resolutionTextField.silentWrite) {
                        this.getNext().requestFocus();
                    }
                    putCursorToUs = false;
                }
            }
            // no one else wise to take focus abd this was not silent write
            if (putCursorToUs) {
                this.requestFocus();
                if (insertChars > 0) {
                    // Puts the caret just after the inserted digits and clears any selection.
                    this.select(insertOffset + insertChars, insertOffset + insertChars);
                }
            }
        }

        /**
         * A simple filter to handle replacement of digits by digits in a
         * resolution field.
         */
        private final class ResolutionDocumentFilter extends DocumentFilter {

            /**
             * Simply passes to super domain.
             *
             * @param fb bypass
             * @param offset location
             * @param length length
             * @throws BadLocationException on error
             */
            @Override
            public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
                // Removal bypasses the jump logic, so Backspace and Delete only edit this field.
                fb.remove(offset, length);
            }

            /**
             * This append only numbers to the input until the allowed length is
             * reached. Letters will be ignored.
             *
             * @param fb bypass
             * @param insertOffset offset
             * @param replaceLength length
             * @param input text
             * @param attrs attribute set of fields
             * @throws BadLocationException if passed location is bad
             */
            @Override
            public void replace(DocumentFilter.FilterBypass fb, int insertOffset, int replaceLength, String input, AttributeSet attrs)
                    throws BadLocationException {
                ResolutionField.this.replaceContent(fb, insertOffset, replaceLength, input, attrs);
            }
        }

        /**
         * A simple KeyListener to handle move of focus from X to X and back
         * while removing. In addition there is no default action drawing caret
         * to X.
         */
        private final class ResolutionFieldKeyListener extends KeyAdapter {
            /**
             * Moves focus to the neighbouring field when the caret leaves the
             * current one.
             *
             * @param e KeyEvent
             */
            @Override
            public void keyPressed(KeyEvent e) {
                // backspace or left at the start moves to the previous field
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // At caret 0, the previous field takes focus. focusGained then sees a
                    // non-mouse event and selects its content.
                    if (0 == ResolutionField.this.getCaretPosition() && ResolutionField.this.hasPrev()) {
                        ResolutionField.this.getPrev().requestFocus();
                    }
                }
                // right at the end moves to the next field
                else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    // At the end of the text, Right moves to the next field, which likewise
                    // selects its content.
                    if (ResolutionField.this.getText().length() == ResolutionField.this.getCaretPosition() && hasNext()) {
                        ResolutionField.this.getNext().requestFocus();
                    }
                }
            }
        }

        /**
         * General abstraction of a FocusHandler emulating gaining focus by
         * Mouse click and selecting the entire string for overwrite via TAB.
         */
        private final class ResolutionFieldFocusHandler extends MouseAdapter implements FocusListener {
            /**
             * Time of the last mouse press on this field, compared in focusGained.
             */
            private long lastMouseDown;

            private final ResolutionTextField resolutionTextField;

            /**
             * Constructor
             *
             * @param resolutionTextField the parent component
             */
            public ResolutionFieldFocusHandler(ResolutionTextField resolutionTextField) {
                this.resolutionTextField = resolutionTextField;
            }

            /**
             * Repaints the Resolution Box and corrects the content unless the
             * focus loss is temporary.
             *
             * @param e FocusEvent
             */
            @Override
            public void focusLost(FocusEvent e) {
                // The fields are not opaque, so the parent is repainted to refresh what it draws
                // behind them.
                this.resolutionTextField.repaint();

                // correct the content unless the focus loss is temporary
                if (e.isTemporary()) {
                    // A temporary loss, such as to a popup or another window, leaves half-typed
                    // content untouched.
                    return;
                }

                // A permanent loss clamps the value into 0 to maximum, and an empty field becomes
                // 0.
                ResolutionField.this.doCorrect();
            }

            /**
             * Repaints the Resolution Box and selects the content for overwrite
             * when focus was gained by TAB.
             *
             * @param e FocusEvent
             */
            @Override
            public void focusGained(FocusEvent e) {
                this.resolutionTextField.repaint();

                // are we initiation overwrite mode for the content in this comp,
                // you can always assign without this comp having focus but with
                // content selected instead
                if (C_MARK_ON_FOKUS) {
                    // Focus from a mouse press leaves that press as the most recent event, so the
                    // times match. Tab, arrow keys and requestFocus give a different time and
                    // select all.
                    boolean isTabKey = this.lastMouseDown != EventQueue.getMostRecentEventTime();

                    if (isTabKey) {
                        // on tab always overwrite
                        ResolutionField.this.beginOverwrite();
                        return;
                    }
                }
            }

            /**
             * Documentation is not capable of describing exactly what activity
             * caused a transfer of focus on tab based of left mouse click. The
             * best i thought of was checking when the last Mouse Event occured
             * to anticipage a TAB Key press.
             *
             * @param e MouseEvent
             */
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the press time matters, because focus is transferred on press.
                this.lastMouseDown = e.getWhen();
            }
        }
    }
}
