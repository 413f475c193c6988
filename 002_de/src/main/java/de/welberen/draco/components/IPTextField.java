/*
 * Edits an IP address as four chained byte editors (ByteField) with dot labels between them,
 * presented as one TextField whose text and value are the whole address. A string written into the
 * first field is parsed by replaceContent, which keeps up to three digits, stops at a dot or at a
 * digit with no room, and hands the rest of the string to the next field, so one call can fill the
 * whole chain. The shared silentWrite flag lets programmatic writes use this same path without
 * moving focus. When a field loses focus for good, its value is clamped to 0–255. One shared
 * ByteFieldTouchedListener fires InputComponent.changed when a key typed into a field leaves a
 * value of at most 255.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.net.IpAddress;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.openide.util.Exceptions;

public class IPTextField extends TextField {
    /**
     * Each byte field holds at most three digits; replaceContent uses this to work out how much
     * input still fits.
     */
    private static final int DIGIT_COUNT = 3;
    private static final int FIELD_COUNT = 4;
    /**
     * Upper bound of a byte value, used for clamping, for validation and as the NETMASK fallback.
     */
    private static final int MAX = 255;
    
    private ByteField[] byteFields;
    private JLabel dot1;
    private JLabel dot2;
    private JLabel dot3;
    /**
     * Set by ByteField.silentOverwrite while a programmatic write runs; replaceContent reads it to
     * decide whether focus may move.
     */
    private boolean silentWrite = false;
    
    private static final boolean C_ONLY_MARK_ON_TAB = true;
    
	/**
	 * Chooses what doCorrect writes into a field whose text is not a number: 0 for DEFAULT, 255
	 * for NETMASK.
	 */
	public enum Type {
		DEFAULT,
		NETMASK
	}
	
    /**
     * Overridden methods can run during superclass construction; if addPropertyChangeListener
     * already created the fields then, byteFields has no initializer to reset it, so the null
     * check keeps those instances rather than building a second set. update runs last so the
     * layout is built only once fields and labels exist.
     */
    public IPTextField() {
        super(false);
        if (byteFields==null) {
            initIpFields();
            initDotLabels();
        }
        update();
    }

    /**
     * Builds the fields in order and links neighbours, so field 0 has no prev and field 3 no next;
     * replaceContent and the arrow-key handling rely on this chain. One ByteFieldTouchedListener
     * is shared so it can compare the field where a key was pressed with the one where it was
     * released.
     */
    private void initIpFields() {
        byteFields = new ByteField[FIELD_COUNT];
        
        final ByteFieldTouchedListener listener=new ByteFieldTouchedListener();
        
        for (int i = 0; i < FIELD_COUNT; ++i) {
            byteFields[i] = new ByteField(this);
            byteFields[i].setFieldTouchedListener(listener);
            if (i != 0) {
                byteFields[i].setPrev(byteFields[i - 1]);
                byteFields[i - 1].setNext(byteFields[i]);
            }
        }
    }

    private void initDotLabels() {
        dot1 = buildLabel();
        dot2 = buildLabel();
        dot3 = buildLabel();
    }

    /**
     * Reads its colours from byteFields[0], so it must run after initIpFields.
     */
    private JLabel buildLabel() {
        JLabel label = new JLabel(".");
        label.setOpaque(false);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBackground(byteFields[0].getBackground());
        label.setForeground(byteFields[0].getForeground());
        return label;
    }

    /**
     * Each listener is registered on the outer field and on all four byte fields, so a property
     * change fired by a byte field, such as InputComponent.changed, reaches listeners of the outer
     * field. This may run before the constructor body, hence the lazy creation.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (byteFields==null) {
            initIpFields();
            initDotLabels();
        }
            
        super.addPropertyChangeListener(listener);
        for (ByteField bf : byteFields) {
            bf.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        for (ByteField bf : byteFields) {
            bf.removePropertyChangeListener(listener);
        }
    }

    /**
     * The outer component is made non-focusable in update, so focus lives in the byte fields;
     * until all four exist this reports false.
     */
    @Override
    public boolean hasFocus() {
        if (null != byteFields && null != byteFields[0] && null != byteFields[1]
                    && null != byteFields[2] && null != byteFields[3]) {
            return byteFields[0].hasFocus() || byteFields[1].hasFocus()
                    || byteFields[2].hasFocus() || byteFields[3].hasFocus();
        } else {
            return false;
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        update();
    }

    /**
     * Can be reached through updateUI before the fields exist; the null checks make it do nothing
     * then. Adding a component that is already in this container moves it instead of duplicating
     * it, so repeated calls rebuild the same seven-column row.
     */
    private void update() {
        if (null != byteFields && null != byteFields[0] && null != byteFields[1]
                    && null != byteFields[2] && null != byteFields[3]) {
            setLayout(new GridBagLayout());

            // Byte fields weigh 3 and dots 1, so of the extra width (total weight 4*3+3*1 = 15)
            // each byte field gets 3/15 = 20% and each dot 1/15.
            GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(3).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(byteFields[0], gbcb.build());
            gbcb = new GridBagConstraintsBuilder(1, 0).weightx(1).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(dot1, gbcb.build());
            gbcb = new GridBagConstraintsBuilder(2, 0).weightx(3).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(byteFields[1], gbcb.build());
            gbcb = new GridBagConstraintsBuilder(3, 0).weightx(1).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(dot2, gbcb.build());
            gbcb = new GridBagConstraintsBuilder(4, 0).weightx(3).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(byteFields[2], gbcb.build());
            gbcb = new GridBagConstraintsBuilder(5, 0).weightx(1).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(dot3, gbcb.build());
            gbcb = new GridBagConstraintsBuilder(6, 0).weightx(3).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.BOTH);
            add(byteFields[3], gbcb.build());
            
            // Keeps the container itself out of focus traversal so focus goes straight into the
            // byte fields.
            setFocusable(false);
            
        }
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        for (ByteField bf : byteFields) {
            bf.setEnabled(state);
        }
    }

    /**
     * sets the name of this field and of all its byte fields
     *
     * @param name
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        for (ByteField bf : byteFields) {
            bf.setName(name);
        }
    }

    /**
     * isFieldValid empties any field holding a non-number or a value above 255, so this check can
     * change the displayed text; the result is false while any field is blank.
     */
    public boolean isInputValid() {
        
        if (byteFields==null)
            return false;

        for (int i=0;i<FIELD_COUNT;i++) {
            if (!isFieldValid(byteFields[i]))
                return false;
        }

        return true;
    }


    public boolean isFieldEmpty() {
        return byteFields[0].getText().trim().isEmpty()
                && byteFields[1].getText().trim().isEmpty()
                && byteFields[2].getText().trim().isEmpty()
                && byteFields[3].getText().trim().isEmpty();
    }

    /**
     * Blank text is invalid and left alone; text that is not an integer or lies outside 0–255,
     * e.g. "300", is invalid and the field is emptied.
     */
    private boolean isFieldValid(JTextField textField) {
        String text = textField.getText().trim();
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

        if (result > MAX || result < 0) {
            textField.setText("");
            return false;
        }

        return true;
    }

    public void setIP(byte[] ip) {
        setIPString(IpUtil.getAddressString(ip));
    }

    public void setIPString(String ipString) {
        if (null == ipString) return;
        
        byteFields[0].silentOverwrite(ipString);
        
        putClientProperty(PROPERTY_VALUE,ipString);
     }

    public String getIPString() {
        byte[] ip = getIP();
        return IpUtil.getAddressString(ip);
    }

    /**
     * Blank fields count as 0, so an empty editor yields four zero bytes; a field whose text does
     * not parse as an int makes the whole result null.
     */
    public byte[] getIP() {
        String s1="0",s2="0",s3="0",s4="0";
        
        if (byteFields!=null)
            s1 = byteFields[0].getText().trim();
        if (s1.isEmpty())
            s1="0";
        if (byteFields!=null)
            s2 = byteFields[1].getText().trim();
        if (s2.isEmpty())
            s2="0";
        if (byteFields!=null)
            s3 = byteFields[2].getText().trim();
        if (s3.isEmpty())
            s3="0";
        if (byteFields!=null)
            s4 = byteFields[3].getText().trim();
        if (s4.isEmpty())
            s4="0";

            
        try {
            // A three-digit value above 255 is clamped to 255; the cast keeps the low 8 bits, so
            // 200 gives -56.
            return new byte[] { (byte) Math.min(Integer.parseInt(s1), MAX), (byte) Math.min(Integer.parseInt(s2), MAX), (byte) Math.min(Integer.parseInt(s3), MAX), (byte) Math.min(Integer.parseInt(s4), MAX) };
        }
        catch (NumberFormatException nfe) {
            return null;            // not valid
        }
        
    }


    @Override
    public void setValue(final Object obj) {
        // Swing components are meant to be changed on the event dispatch thread, so calls from
        // other threads are queued with invokeLater and take effect after this method returns.
        if (SwingUtilities.isEventDispatchThread())
            setValueImpl(obj);
        else
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setValueImpl(obj);
                }
            });
    }
    
    /**
     * Accepts a 4-element byte array, an IpAddress through its data bytes, or a String; any other
     * object, including null or a byte array of another length, is ignored.
     */
    private void setValueImpl(Object obj) {
        if (obj instanceof byte[] && ((byte[])obj).length==4)
            setIP((byte[])obj);
        else if (obj instanceof IpAddress)
            setIP(((IpAddress)obj).getData());
        else if (obj instanceof String)
            setIPString(String.valueOf(obj));
    }

    @Override
    public Object getValue() {
        return getIP();
    }

    /**
     * The outer field's text is the combined address: setText parses it into the byte fields and
     * getText rebuilds it from their bytes.
     */
    @Override
    public void setText(String text) {
        setIPString(text);
    }

    @Override
    public String getText() {
        return getIPString();
    }

    /**
     * Gives access to byte fields 0–3; any other index returns null.
     */
    public de.welberen.draco.components.TextField getInnerField(int idx) {

        if (idx>=0 && idx<FIELD_COUNT)
            return byteFields[idx];
        else
            return null;
    }

    private static final boolean C_MARK_ON_FOKUS=true;
    
    /**
     * One byte editor in the chain. Its document filter sends replace calls through
     * replaceContent, which limits the field to three digits and pushes surplus input into the
     * next field.
     */
    private static final class ByteField extends TextField {

        private ByteField prev = null;
        private ByteField next = null;
        private final IPTextField ipField;
        private final Type type;
        private final PlainDocument doc;
        private final IpDocumentFilter filter;
        

        /**
         * used type: Type.DEFAULT
         *
         * @param ipField the {@link IPTextField} to which this {@link ByteField}
         * is linked
         */
        ByteField(final IPTextField ipField) {
            this(Type.DEFAULT, ipField);
        }
        
        /**
         * uses passed {@link Type}
         *
         * @param type the {@link Type} to use
         * @param ipField the {@link IPTextField} to which this {@link ByteField}
         * is linked
         */
        ByteField(final Type type, final IPTextField ipField) {
            super(DIGIT_COUNT,false);
            
            // the touched state is handled by the ByteFieldTouchedListener instead
            removeFocusListener(InputComponentFunctionality.FieldChangedFocusListener.getInstance());
            
            this.type = type;
            this.ipField = ipField;
            // Each field gets its own document carrying the IP filter, replacing the document the
            // superclass set up.
            doc = new PlainDocument();
            filter = new IpDocumentFilter();
            doc.setDocumentFilter(filter);
            setDocument(doc);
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
         * Parses the text and clamps it to 0–255, rewriting silently only when clamping changed
         * it, e.g. "999" becomes "255". Text that does not parse, including an empty field, is
         * replaced by 0, or by 255 for a NETMASK field.
         */
        public void doCorrect() {
            try {
                final String fieldText = getText();
                final int number = Integer.parseInt(fieldText);
                int numberNew = number;
                numberNew = Math.min(numberNew, MAX);
                numberNew = Math.max(numberNew, 0);

                if (number != numberNew) {
                    silentOverwrite(Integer.toString(numberNew));
                }
            } catch (NumberFormatException e) {
                final int number;
                if (type == Type.NETMASK) {
                    number = MAX;
                } else {
                    number = 0;
                }
                silentOverwrite(Integer.toString(number));
            }
        }

        
        /**
         * Replaces the content of this {@link ByteField} (and the following
         * ones) without moving the focus.
         *
         * @param text the new text for the {@link ByteField}.
         */
        public void silentOverwrite(String text) {
            // silentWrite stays set on the outer field for the whole write, so this field and
            // every following field it cascades into leave focus where it is.
            ipField.silentWrite=true;
            replaceContent(text);
            ipField.silentWrite=false;
        }

        /**
         * Focuses this field and selects its text, so the next digit typed replaces the old value.
         */
        public void beginOverwrite() {
            requestFocus();
            selectAll();
        }
        
        /**
         * Replaces the whole text. Empty input clears this field and the following ones. If other
         * input holds no digits, nothing is inserted and the old text remains.
         */
        public void replaceContent(String input) {
            try {
                replaceContent(null, 0, getText().length(), input, null);
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        /**
         * Shared by the document filter (fb set, replacing replaceLength characters at
         * insertOffset) and by replaceContent(String) (fb null, whole text). Digits are collected
         * up to maxInsert, a dot ends the field and other characters are dropped; whatever input
         * is left after the stop goes to the next field.
         */
        private void replaceContent(DocumentFilter.FilterBypass fb, int insertOffset, int replaceLength, String input, AttributeSet attrs) throws BadLocationException {
            // Room left after the replaced span: typing one digit after "12" gives 3-2+0 = 1,
            // while a whole-text replace always gives 3.
            final int maxInsert = DIGIT_COUNT - getText().length() + replaceLength;
            int insertChars = 0;
            final char[] addCharArr = new char[maxInsert];
            int processedChars = 0;
            boolean dotAccepted = false;

            while (input.length() > processedChars) {
                final char c = input.charAt(processedChars);
                if (c == '.') {  // process dot

                    processedChars++;
                    if ((insertOffset + insertChars > 0) || (replaceLength > 0)) {
                        // a dot ends this field; a leading dot in an empty field is skipped
                        dotAccepted = true;
                        break;
                    }

                } else if (Character.isDigit(c)) {  // process digit

                    if (insertChars < maxInsert) {
                        addCharArr[insertChars] = c;
                        insertChars++;
                        processedChars++;
                    } else {
                        // A digit with no room stops the loop unconsumed, so it carries over:
                        // typing 4 into "123" inserts nothing here and writes "4" into the next
                        // field.
                        break;
                    }
                } else {  // default - other symbols

                    // Any other character, e.g. a space, is dropped without ending the field.
                    processedChars++;
                }
            }
            
            // Input without digits inserts nothing, except that empty input still clears the text.
            if (insertChars > 0 || input.isEmpty()) {
                final String insert= new String(addCharArr).substring(0, insertChars);
                if (fb != null) {
                    fb.replace(insertOffset, replaceLength, insert, attrs);
                } else {
                    setText(insert);
                }

            }

            // Focus returns here by default, unless this is a silent write or control passes to
            // the next field below.
            boolean putCursorToUs=!ipField.silentWrite;

            if (this.hasNext()) {
                if (input.length() > processedChars) {
                    final String nextString = input.substring(processedChars);
                    if (!ipField.silentWrite)  
                        getNext().requestFocus();
                    getNext().replaceContent(nextString);
                    putCursorToUs=false;
                    
                } else if (insertChars == maxInsert || dotAccepted) {
                    if (!ipField.silentWrite)
                        getNext().requestFocus();
                    putCursorToUs=false;
                } else if (fb == null && input.isEmpty()) {
                    getNext().replaceContent("");
                }
            }

            // The caret is put just after the inserted digits; with insertOffset 1 and two digits
            // it lands at 3.
            if (putCursorToUs) {
                this.requestFocus();
                if (insertChars>0)
                    select(insertOffset+insertChars, insertOffset+insertChars);
                putCursorToUs=false;
            }
        }

        /**
         * Clamps this field first, so the address read through a byte field reflects the corrected
         * text.
         */
        @Override
        public Object getValue() {
            doCorrect();
            return ipField.getValue();
        }

        /**
         * Only remove and replace are overridden: removals pass through unchanged, and each
         * replace call is reshaped by replaceContent.
         */
        private final class IpDocumentFilter extends DocumentFilter {

            @Override
            public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
                fb.remove(offset, length);
            }

            @Override
            public void replace(DocumentFilter.FilterBypass fb, int insertOffset, int replaceLength, String input, AttributeSet attrs) throws BadLocationException {
                replaceContent(fb, insertOffset, replaceLength, input, attrs);
            }
        }

        private final class ByteFieldKeyListener extends KeyAdapter {

            /**
             * Backspace or Left at caret 0 moves to the previous field, and Right at the end of
             * the text moves to the next; elsewhere in a field these keys act normally.
             */
            @Override
            public void keyPressed(KeyEvent e) {
                if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) || (e.getKeyCode() == KeyEvent.VK_LEFT)) {
                    if (0 == getCaretPosition() && ByteField.this.hasPrev()) {
                        ByteField.this.getPrev().requestFocus();
                    }
                } else if ((e.getKeyCode() == KeyEvent.VK_RIGHT)) {
                    if (ByteField.this.getText().length() == ByteField.this.getCaretPosition() && ByteField.this.hasNext()) {
                        ByteField.this.getNext().requestFocus();
                    }
                }
            }
        }
        
        /**
         * Keeps the time of the last mouse press so that focusGained can tell a click from
         * keyboard traversal.
         */
        private final class ByteFieldFocusHandler implements FocusListener, MouseListener {
            private long lastMouseDown;
            private final IPTextField ipField;
            
            ByteFieldFocusHandler(final IPTextField ipField) {
                this.ipField=ipField;
            }
            
            /**
             * Temporary losses, such as to another window, skip correction; a permanent loss
             * clamps this field and re-evaluates the change state with the combined address text.
             */
            @Override
            public void focusLost(FocusEvent e) {
                ipField.repaint();

                if (e.isTemporary())
                    return;

                doCorrect();
                InputComponentFunctionality.reevaluateChangeState(ipField, ipField.getText(), true);
            }
            
            @Override
            public void focusGained(FocusEvent e) {
                ipField.repaint();
                
                if (!C_ONLY_MARK_ON_TAB)
                    beginOverwrite(); 
                  
                else {
                    // mousePressed stores the press time; if the event that moved focus is that
                    // press, the times match and the caret stays where the user clicked.
                    // Otherwise, e.g. after Tab, the text is selected so typing overwrites it.
                    final boolean isTabKey=lastMouseDown!=EventQueue.getMostRecentEventTime();
                    if (isTabKey)
                        beginOverwrite();
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                lastMouseDown=e.getWhen();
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
     * One instance serves all four fields. Its document callbacks do nothing; it tracks key
     * presses and releases and fires InputComponent.changed on the field where a non-navigation
     * key was both pressed and released.
     */
    public static class ByteFieldTouchedListener extends KeyAdapter implements TextField.FieldTouchedListener {

        private Component pressedComponent;
        
        /**
         * The input component is stored as a document property under the
         * InputComponentFunctionality class key; a null argument makes this do nothing.
         */
        public void add(final JTextComponent component, final InputComponent inputComponent) {
            if (null == component || null == component.getDocument() || null == inputComponent) {
                return;
            }

            component.getDocument().addDocumentListener(this);
            component.getDocument().putProperty(InputComponentFunctionality.class, inputComponent);
            component.addKeyListener(this);
        }
        
        @Override
        public void add(final JTextComponent component) {
            // Class.cast throws ClassCastException if the component is not an InputComponent.
            add(component, InputComponent.class.cast(component));
        }

        @Override
        public void remove(final JTextComponent component) {
            if (null == component || null == component.getDocument()) {
                return;
            }

            component.getDocument().removeDocumentListener(this);
            component.getDocument().putProperty(InputComponentFunctionality.class, null);
            component.removeKeyListener(this);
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
            // Remembered so that keyReleased can ignore releases whose press happened in another
            // field.
            pressedComponent=e.getComponent();
        }

        @Override
        public void keyReleased(KeyEvent e) {

            // Enter and the arrow keys only navigate, so they do not mark the field changed.
            if (e.getKeyCode()==KeyEvent.VK_ENTER ||
                e.getKeyCode()==KeyEvent.VK_LEFT ||
                e.getKeyCode()==KeyEvent.VK_RIGHT ||
                e.getKeyCode()==KeyEvent.VK_UP ||
                e.getKeyCode()==KeyEvent.VK_DOWN)
                return;

            final Object property = e.getComponent();
            
            // Pressing Tab in field 1 moves focus before the release, so the release arrives in
            // field 2, which differs from pressedComponent, and nothing fires.
            if (property instanceof JTextComponent && (property.equals(pressedComponent))) {
                JTextComponent tc = (JTextComponent) property;
                int number=0;
                
                // Empty text or a value over 255, e.g. "300", fires nothing.
                if (!tc.getText().isEmpty())
                    number = Integer.parseInt(tc.getText());
                if ((!tc.getText().isEmpty()) && number <= MAX) {
                    // Fired on the byte field; listeners added through
                    // IPTextField.addPropertyChangeListener are registered there too, so they
                    // receive it.
                    tc.firePropertyChange("InputComponent.changed", false, true);
                }
            }
        }
    }
}
