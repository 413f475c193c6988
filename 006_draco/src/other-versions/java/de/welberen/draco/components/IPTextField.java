/*
 * Provides an IPv4 entry widget made of four small text fields separated by dot labels, all laid
 * out in one grid row. Each ByteField filters its own document, so only digits reach it, at most
 * three per field. A dot, a full field or overflowing input moves focus and the rest of the text
 * down the prev/next chain, so setting or pasting a whole dotted string fills all four fields
 * starting from the first. Whole-value access through getIP, getValue and getText reads the four
 * texts back, treating an empty field as 0 and capping each part at 255. The silentWrite flag on
 * the outer field is shared by all four fields and holds back focus moves while text is written
 * from code.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;
import de.welberen.draco.components.util.net.IpAddress;
import de.welberen.draco.components.util.net.IpUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.openide.util.Exceptions;

/**
 * The Component should make the input of IPs easy. It is made to handle Ipv4 only.
 */
public class IPTextField extends TextField {

    /**
     * Upper bound of one octet, used by isFieldValid, doCorrect, getIP and the change check in
     * ByteFieldTouchedListener.
     */
    private static final int MAX = 255;

    /**
     * The four octet fields, index 0 leftmost, linked into a chain through setPrev and setNext.
     * The array stays null until initIpFields runs, which can happen before the constructor body;
     * the many null checks cover that window.
     */
    private ByteField[] byteFields;
    private JLabel dot1;
    private JLabel dot2;
    private JLabel dot3;
    /**
     * Set by ByteField.silentOverwrite for the length of a write from code. While it is true,
     * replaceContent in every field moves no focus and leaves the caret alone.
     */
    private boolean silentWrite = false;
    // <editor-fold defaultstate="collapsed" desc="for individual configuration">
    private static boolean C_MARK_ON_FOKUS = true;
    /**
     * With C_MARK_ON_FOKUS set, a field selects all its text when it gains focus. With this flag
     * also set, it does so only when the focus did not come from a mouse press on that field, so a
     * click keeps the caret where it landed.
     */
    private static boolean C_ONLY_MARK_ON_TAB = true;
    // </editor-fold>

    public IPTextField() {
        // JTextField's constructor calls updateUI, so overridden methods can run here before
        // byteFields exists. byteFields has no field initializer, so an array created during
        // super() survives and is not built again; update() then lays it out.
        super();
        if (byteFields == null) {
            initIpFields();
            initDotLabels();
        }
        update();
    }

    /**
     * Chooses what ByteField.doCorrect writes into a field whose text is not a number: 0 for
     * DEFAULT, 255 for NETMASK.
     */
    public enum Type {

        DEFAULT, NETMASK;

    }

    /**
     * Builds four fields that share one ByteFieldTouchedListener and links them so that field i
     * has i-1 as prev and i+1 as next. Field 3 has no next, which ends the overflow chain in
     * replaceContent.
     */
    private void initIpFields() {
        byteFields = new ByteField[4];
        final ByteFieldTouchedListener listener = new ByteFieldTouchedListener();
        for (int i = 0; i < 4; i++) {
            byteFields[i] = new ByteField(this);
            byteFields[i].setFieldTouchedListener(listener);
            if (i != 0) {
                byteFields[i].setPrev(byteFields[i - 1]);
                byteFields[i - 1].setNext(byteFields[i]);
            }
        }
    }

    /**
     * Must run after initIpFields, because buildLabel copies its colors from byteFields[0].
     */
    private void initDotLabels() {
        dot1 = buildLabel();
        dot2 = buildLabel();
        dot3 = buildLabel();
    }

    private JLabel buildLabel() {
        final JLabel label = new JLabel(".");
        label.setOpaque(false);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBackground(byteFields[0].getBackground());
        label.setForeground(byteFields[0].getForeground());
        return label;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Creates the fields on first use if this is called before the constructor body, so the
        // listener can be passed on to all four fields.
        if (byteFields == null) {
            initIpFields();
            initDotLabels();
        }
        super.addPropertyChangeListener(listener);
        // The listener is also added to each field, so property changes fired by a ByteField, such
        // as InputComponent.changed from ByteFieldTouchedListener, reach the same listener.
        for (final ByteField bf : byteFields) {
            bf.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        for (final ByteField bf : byteFields) {
            bf.removePropertyChangeListener(listener);
        }
    }

    @Override
    public boolean hasFocus() {
        // update makes the outer panel non-focusable, so focus counts as held when any one of the
        // four fields holds it.
        if (null == byteFields || null == byteFields[0] || null == byteFields[1] || null == byteFields[2] || null == byteFields[3]) {
            return false;
        }
        return byteFields[0].hasFocus() || byteFields[1].hasFocus() || byteFields[2].hasFocus() || byteFields[3].hasFocus();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        update();
    }

    private void update() {
        // Returns early when reached through updateUI during superclass construction, before the
        // fields exist.
        if (null == byteFields || null == byteFields[0] || null == byteFields[1] || null == byteFields[2] || null == byteFields[3]) {
            return;
        }
        // Lays out one row of seven cells: field, dot, field, dot, field, dot, field. Fields have
        // weightx 3 and dots have weightx 1, so out of a total weight of 15 each field gets 3/15 =
        // 20% of any extra width and each dot about 6.7%. When a later updateUI adds the same
        // components again, they are moved within this container, not duplicated.
        setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 3d;
        constraints.weighty = 0d;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.WEST;
        add(byteFields[0], constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 1d;
        add(dot1, constraints);
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.weightx = 3d;
        add(byteFields[1], constraints);
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.weightx = 1d;
        add(dot2, constraints);
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.weightx = 3d;
        add(byteFields[2], constraints);
        constraints.gridx = 5;
        constraints.gridy = 0;
        constraints.weightx = 1d;
        add(dot3, constraints);
        constraints.gridx = 6;
        constraints.gridy = 0;
        constraints.weightx = 3d;
        constraints.insets = new Insets(0, 0, 0, 0);
        add(byteFields[3], constraints);
        setFocusable(false);
    }

    @Override
    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        // Passes the state to every field, so the four parts are enabled and disabled together.
        for (final ByteField bf : byteFields) {
            bf.setEnabled(state);
        }
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // All four fields get the same name as the outer component.
        for (final ByteField bf : byteFields) {
            bf.setName(name);
        }
    }

    /**
     * The input is valid only when all four fields hold a number from 0 to 255. isFieldValid
     * clears any field it rejects, so this check can change the text. The loop stops at the first
     * invalid field, so at most one field is cleared per call.
     */
    public boolean isInputValid() {
        if (byteFields == null) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (!isFieldValid(byteFields[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean isFieldEmpty() {
        return byteFields[0].getText().trim().isEmpty() && byteFields[1].getText().trim().isEmpty()
                && byteFields[2].getText().trim().isEmpty() && byteFields[3].getText().trim().isEmpty();
    }

    /**
     * Empty text is rejected and the field is left as it is. Text that cannot be parsed, or is out
     * of range such as 300, is rejected and the field is cleared.
     */
    private boolean isFieldValid(JTextField textField) {
        final String text = textField.getText().trim();
        if (text.length() == 0) {
            return false; // nicht erlaubt
        }
        int result;
        try {
            result = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            textField.setText("");
            return false;
        }
        if (result > MAX || result < 0) {
            textField.setText("");
            return false;
        }
        return true;
    }

    /**
     * Internally converts bytes into string.
     * @param ip
     */
    public void setIP(byte[] ip) {
        // Turning the bytes into a string is left to IpUtil; the string is then spread over the
        // fields like any other text.
        setIPString(IpUtil.getAddressString(ip));
    }

    /**
     * Distributes the string over the byte fields.
     * @param ipString
     */
    public void setIPString(String ipString) {
        // A null string is ignored, and both the fields and the stored value stay unchanged.
        if (null == ipString) {
            return;
        }
        byteFields[0].silentOverwrite(ipString);
        // Keeps the string as the baseline that InputComponentFunctionality.isModified compares
        // later values against.
        putClientProperty(PROPERTY_VALUE, ipString);
    }

    /**
     * Internally converts bytes into string.
     * @return IP as string.
     */
    public String getIPString() {
        final byte[] ip = getIP();
        return IpUtil.getAddressString(ip);
    }

    /**
     * Internally converts string into bytes.
     * @return IP as byte array.
     */
    public byte[] getIP() {
        // An empty field, or a missing array, counts as 0, so untouched fields read as 0.0.0.0. If
        // any part fails to parse, the whole result is null.
        String part1 = (null != byteFields ? byteFields[0].getText().trim() : "0");
        if (part1.isEmpty()) {
            part1 = "0";
        }
        String part2 = (null != byteFields ? byteFields[1].getText().trim() : "0");
        if (part2.isEmpty()) {
            part2 = "0";
        }
        String part3 = (null != byteFields ? byteFields[2].getText().trim() : "0");
        if (part3.isEmpty()) {
            part3 = "0";
        }
        String part4 = (null != byteFields ? byteFields[3].getText().trim() : "0");
        if (part4.isEmpty()) {
            part4 = "0";
        }
        // A value above 255 is clamped to 255; the cast keeps the low 8 bits, so 255 becomes the
        // signed byte -1.
        try {
            return new byte[]{
                (byte) Math.min(Integer.parseInt(part1), MAX),
                (byte) Math.min(Integer.parseInt(part2), MAX),
                (byte) Math.min(Integer.parseInt(part3), MAX),
                (byte) Math.min(Integer.parseInt(part4), MAX)
            };
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    @Override
    public void setValue(Object obj) {
        // A byte array whose length is not 4, and any other type, is ignored and the fields stay
        // unchanged.
        if (obj instanceof byte[] && ((byte[]) obj).length == 4) {
            setIP((byte[]) obj);
        } else if (obj instanceof IpAddress) {
            setIP(((IpAddress) obj).getData());
        } else if (obj instanceof String) {
            setIPString(String.valueOf(obj));
        }
    }

    @Override
    public Object getValue() {
        // Returns the bytes, not the string, and null when a part cannot be parsed.
        return getIP();
    }

    @Override
    public void setText(String text) {
        setIPString(text);
    }

    @Override
    public String getText() {
        // Builds the result from the four fields rather than from a stored string, so empty parts
        // appear as 0.
        return getIPString();
    }

    /**
     * One octet cell of the IP field. Its document filter sends edits through replaceContent,
     * which limits the field to three digits and passes any overflow to the next field.
     */
    private static final class ByteField extends TextField {

        private ByteField prev = null;
        private ByteField next = null;
        private final IPTextField ipField;
        /**
         * Decides the fallback value in doCorrect; the fields that IPTextField builds use DEFAULT.
         */
        private final Type type;
        private final PlainDocument doc;
        private final IpDocumentFilter filter;

        public ByteField(IPTextField ipField) {
            this(Type.DEFAULT, ipField);
        }

        public ByteField(Type type, IPTextField ipField) {
            super(3); // it is important to define number of column to show the autosizing!!!
            this.type = type;
            this.ipField = ipField;
            this.doc = new PlainDocument();
            this.filter = new IpDocumentFilter();
            this.doc.setDocumentFilter(filter);
            setDocument(doc);

            // The arrow and backspace listener moves focus between fields. The focus handler also
            // listens to the mouse so it can tell a click from keyboard focus.
            addKeyListener(new ByteFieldKeyListener());
            final ByteFieldFocusHandler focusHandler = new ByteFieldFocusHandler(ipField);
            addFocusListener(focusHandler);
            addMouseListener(focusHandler);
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

        public void setNext(ByteField next) {
            this.next = next;
        }

        public ByteField getNext() {
            return next;
        }

        public void setPrev(ByteField prev) {
            this.prev = prev;
        }

        public ByteField getPrev() {
            return prev;
        }

        public boolean isLast() {
            return !hasNext();
        }

        public boolean isFirst() {
            return !hasPrev();
        }

        /**
         * Reacts on leaving the field and corrects the displayed value.
         */
        public void doCorrect() {
            int number;
            try {
                // The filter lets only digits in, so the usual parse failure here is an empty
                // field. 999 is rewritten to 255, and empty text becomes 0, or 255 for NETMASK.
                // Nothing is written when the value is already in range, so no document event
                // fires then.
                number = Integer.parseInt(getText());
                int numberNew = number;
                // so wirds im Bereich 0..MAX eingeordnet
                numberNew = Math.min(numberNew, MAX);
                numberNew = Math.max(numberNew, 0);
                if (number != numberNew) {
                    silentOverwrite(Integer.toString(numberNew));
                }
            } catch (NumberFormatException e) {
                if (type == Type.NETMASK) {
                    number = MAX;
                } else {
                    number = 0;
                }
                silentOverwrite(Integer.toString(number));
            }
        }

        /**
         * Overwrites the content without moving the focus.
         * @param text
         */
        public void silentOverwrite(String text) {
            // The flag lives on the outer field, so it also covers the following fields that this
            // write reaches through next.
            ipField.silentWrite = true;
            replaceContent(text);
            ipField.silentWrite = false;
        }

        /**
         * Selects the whole content of this field, to
         * make it easy to override the field content without explicit deletion.
         */
        public void beginOverwrite() {
            // After the focus request the whole text is selected, so the next digit typed replaces
            // it: with everything selected, maxInsert in replaceContent is 3.
            requestFocus();
            // now we have focus and can work
            selectAll();
        }

        /**
         * Set new Text in the field.
         *
         * Non-Number chars are allowed, but these chars will be removed.
         * A Dot signs the end number, so the data before the Dot remains.
         * If the input text is longer, the rest of the text will be delegated to the following {@link ByteField}.
         *
         * @param input
         */
        public void replaceContent(final String input) {
            try {
                // Replaces the whole current text without a bypass. The digits then go through
                // setText, and so through this field's document filter a second time.
                replaceContent(null, 0, getText().length(), input, null);
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        /**
         * Replaces {@code replaceLength} chars at {@code insertOffset} with the digits of {@code input}.
         * Removes non-number chars and delegates the remaining input to the following {@link ByteField}.
         * @param bypass may be {@code null}
         * @param insertOffset
         * @param replaceLength
         * @param input
         * @param attrs
         * @throws BadLocationException
         */
        private void replaceContent(final DocumentFilter.FilterBypass bypass, final int insertOffset, final int replaceLength, final String input,
                AttributeSet attrs) throws BadLocationException {
            // calc possible max length
            final int maxInsert = 3 - getText().length() + replaceLength;
            // insert what is possible (digits are really inserted, non-digits are removed, breaks when full)
            int insertChars = 0;
            // maxInsert counts the free digit slots as 3 minus the current length plus the
            // replaced length. For text 12 with the caret at the end and nothing selected, that is
            // 3 - 2 + 0 = 1.
            final char[] addCharArr = new char[maxInsert]; // max possible size
            int processedChars = 0;
            boolean dotAccepted = false;
            // Scans the input once; processedChars marks where the rest passed to the next field
            // begins.
            while (input.length() > processedChars) {
                final char c = input.charAt(processedChars);
                if (c == '.') {
                    processedChars++; // go further when Dot is found and interpreted 
                    // a leading dot at the begin of an empty field is skipped, otherwise it ends this field
                    if (insertOffset + insertChars > 0 || replaceLength > 0) {
                        dotAccepted = true; // done, don't process next chars
                        break;
                    }
                } else if (Character.isDigit(c)) {
                    // A digit that no longer fits ends the scan without being used, so it becomes
                    // the first character sent to the next field. Typing 4 at the end of a full
                    // field holding 123 puts 4 into the following field.
                    if (insertChars >= maxInsert) {
                        break; // full, don't process next chars
                    }
                    // overwrite or append
                    addCharArr[insertChars] = c;
                    insertChars++;
                    processedChars++;
                } else {
                    processedChars++; // remove unsupported chars without any reaction 
                }
            }
            // An empty input still writes, which is how replaceContent("") clears a field. Input
            // with no digits at all, such as a lone dot or letters, leaves the text unchanged.
            if (insertChars > 0 || input.isEmpty()) {
                final String insert = new String(addCharArr).substring(0, insertChars);
                if (null != bypass) {
                    bypass.replace(insertOffset, replaceLength, insert, attrs);
                } else {
                    // Without a bypass the digits go through setText. That re-enters the filter
                    // with the whole text replaced, and the nested call makes the actual document
                    // change.
                    setText(insert);
                }
            }
            // CARET MOVEMENT TO US OR FORWARDS?
            boolean putCursorToUs = true;
            // Silent writes leave both the caret and the focus alone.
            if (ipField.silentWrite) {
                putCursorToUs = false;
            }
            // The last field has no next, so any input left over after its three digits is
            // dropped.
            if (hasNext()) {
                // there is a following field
                if (input.length() > processedChars) {
                    // the rest of the input goes to the following field
                    final String nextString = input.substring(processedChars);
                    // move the focus to the following field
                    if (!ipField.silentWrite) {
                        getNext().requestFocus();
                    }
                    // The rest replaces the next field's whole text; it is not merged with what
                    // was there.
                    getNext().replaceContent(nextString);
                    putCursorToUs = false;
                } else // if we are full or have accepted a dot, we begin overwriting the following byteField (without changing its content)
                if (insertChars == maxInsert || dotAccepted) {
                    // no focus change when silent
                    if (!ipField.silentWrite) {
                        // A full field or an accepted dot moves focus on. The next field's
                        // focusGained then selects its content, because focus given from the
                        // keyboard does not match the last mouse press.
                        getNext().requestFocus();
                    }
                    putCursorToUs = false;
                } else if (null == bypass && input.isEmpty()) {
                    // empty text clears the following fields too
                    getNext().replaceContent("");
                }
            }
            // Otherwise this field keeps the focus, and the caret goes just after the inserted
            // digits.
            if (putCursorToUs) {
                requestFocus();
                if (insertChars > 0) {
                    select(insertOffset + insertChars, insertOffset + insertChars);
                }
                putCursorToUs = false;
            }
        }

        @Override
        public Object getValue() {
            // Corrects this field first, so the returned bytes hold a clamped or filled-in octet.
            doCorrect();
            return ipField.getValue();
        }

        /**
         * Replace calls, which typing, pasting and setText use on a plain document, go through
         * replaceContent with the bypass. Removals pass straight through, so deleting never spills
         * into other fields.
         */
        private final class IpDocumentFilter extends DocumentFilter {

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                // allow remove always
                fb.remove(offset, length);
            }

            @Override
            public void replace(FilterBypass fb, int insertOffset, int replaceLength, String input, AttributeSet attrs)
                    throws BadLocationException {
                ByteField.this.replaceContent(fb, insertOffset, replaceLength, input, attrs);
            }
        }

        private final class ByteFieldKeyListener extends KeyAdapter {

            @Override
            public void keyPressed(KeyEvent e) {
                // Backspace or Left at caret position 0 moves focus to the previous field. At any
                // other position the key acts normally inside this field.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // when we are not at the very left side, we let the delete to be performed
                    if (0 == getCaretPosition() && hasPrev()) {
                        getPrev().requestFocus();
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    // Right at the end of the text moves focus to the next field.
                    if (getText().length() == getCaretPosition()) {
                        if (hasNext()) { // we switch to the next one
                            getNext().requestFocus();
                        }
                    }
                }
            }
        }

        private final class ByteFieldFocusHandler implements FocusListener, MouseListener {

            /**
             * Time of the last mouse press on this field; focusGained compares it with the current
             * event time to tell a click from keyboard focus. It starts at 0.
             */
            private long lastMouseDown;
            private final IPTextField ipField;

            public ByteFieldFocusHandler(IPTextField ipField) {
                this.ipField = ipField;
            }

            @Override
            public void focusLost(FocusEvent e) {
                ipField.repaint();
                // Temporary losses, such as switching windows, skip both the correction and the
                // change check.
                if (e.isTemporary()) {
                    return;
                }
                doCorrect();
                // ipField.getText() builds the full dotted IP from all four fields, so the check
                // compares against the string stored by setIPString, not against this one octet.
                InputComponentFunctionality.reevaluateChangeState(ipField, ipField.getText(), true);
            }

            @Override
            public void focusGained(FocusEvent e) {
                ipField.repaint();
                // the focus was not gained by the latest mouse press
                boolean isTabKey = (lastMouseDown != EventQueue.getMostRecentEventTime());
                // isTabKey is true whenever focus arrives other than by a press on this field,
                // which includes arrow keys and overflow from the previous field.
                if (C_MARK_ON_FOKUS) {
                    if (!C_ONLY_MARK_ON_TAB || isTabKey) {
                        beginOverwrite();
                    }
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                lastMouseDown = e.getWhen();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        }
    }

    /**
     * Shared key tracker for the four fields: a change is reported only when a key is pressed and
     * released on the same field. Its document callbacks are empty, so the document property
     * stored in add is not read here.
     */
    public static class ByteFieldTouchedListener extends KeyAdapter implements TextField.FieldTouchedListener {

        private Component pressedComponent;

        public void add(JTextComponent component, InputComponent inputComponent) {
            if (null != component && null != component.getDocument() && null != inputComponent) {
                component.getDocument().addDocumentListener(this);
                component.getDocument().putProperty(InputComponentFunctionality.class, inputComponent);
                component.addKeyListener(this);
            }
        }

        @Override
        public void add(JTextComponent component) {
            // Class.cast throws ClassCastException when the component is not an InputComponent.
            add(component, InputComponent.class.cast(component));
        }

        @Override
        public void remove(JTextComponent component) {
            if (null != component && null != component.getDocument()) {
                component.getDocument().removeDocumentListener(this);
                component.getDocument().putProperty(InputComponentFunctionality.class, null);
                component.removeKeyListener(this);
            }
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            pressedComponent = e.getComponent();
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Releases of Enter and the arrow keys never report a change.
            if (e.getKeyCode() == KeyEvent.VK_ENTER
                    || e.getKeyCode() == KeyEvent.VK_LEFT
                    || e.getKeyCode() == KeyEvent.VK_RIGHT
                    || e.getKeyCode() == KeyEvent.VK_UP
                    || e.getKeyCode() == KeyEvent.VK_DOWN) {
                return;
            }
            final Object property = e.getComponent();
            // Only the component that also got the press counts. A release that arrives after
            // focus moved on, for example after overflow into the next field, is ignored.
            if (property instanceof JTextComponent && property.equals(pressedComponent)) {
                final JTextComponent tc = (JTextComponent) property;
                int number = 0;
                // Empty text fires nothing, and neither does a value above 255 such as 300.
                if (!tc.getText().isEmpty()) {
                    number = Integer.parseInt(tc.getText());
                }
                if (!tc.getText().isEmpty() && number <= MAX) {
                    // Fires false to true, so listeners are told on every release that qualifies.
                    tc.firePropertyChange("InputComponent.changed", false, true);
                }

            }
        }

    }
}
