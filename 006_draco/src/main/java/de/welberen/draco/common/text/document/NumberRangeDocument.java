/*
 * Accepts an insertion only if the resulting text is a lone minus sign or an integer that the
 * range rule at the end allows. The insertion is first checked against the current text, then
 * parsed together with it. Rejected input is dropped silently.
 */
package de.welberen.draco.common.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumberRangeDocument extends DelegateDocument {

	private int min;
	private int max;
	private static final String MINUS = "-"; //NOI18N

	public NumberRangeDocument(Document delegate, int min, int max) {
		super(delegate);
		this.min = min;
		this.max = max;
	}

	public NumberRangeDocument(int min, int max) {
		this(new PlainDocument(), min, max);
	}

	/**
	 * The lower bound is 0, so no negative value gets through.
	 */
	public NumberRangeDocument(int max) {
		this(0, max);
	}

	@Override
	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		boolean number = false;
		int i = 0;

		try {
			// Only a string that parses as an int sets number. A "+" alone or digits beyond int
			// range do not.
			i = Integer.parseInt(str);
			number = true;
		}
		catch (Exception ex) {}

		if (number && i < 0 && getText(0, getLength()).contains(MINUS)) {
			return;
		}
		else if (!number && str.trim().isEmpty() && getText(0, getLength()).trim().isEmpty()) {
			return;
		}
		else if (!number && !str.equals(MINUS)) {
			return;
		}
		else if (!number && str.equals(MINUS) && min >= 0) {
			return;
		}
		else if (!number && str.equals(MINUS) && (offs != 0 || getText(0, getLength()).contains(MINUS))) {
			return;
		}
		else if (number && offs == 0 && getText(0, getLength()).contains(MINUS)) {
			return;
		}

		StringBuilder sb = new StringBuilder(getText(0, getLength()));
		sb.insert(offs, str);
		// A lone minus is let through so that a negative number can be started, because
		// Integer.valueOf would reject it.
		if (sb.toString().equals(MINUS)) {
			super.insertString(offs, str, a);
		}
		else {
			try {
				i = Integer.valueOf(sb.toString());
			}
			catch (NumberFormatException ex) {
				return;
			}

			// More digits only move a value away from zero, so a positive value is held to max
			// and a negative one to min only: with min 10, "1" may still grow into 10.
			if ((min <= i || i > 0) && (max >= i || i < 0)) {
				// With min -20 and max 50, appending "0" to "-3" gives -30 and is dropped.
				// Appending "4" to "5" gives 45 and is kept.
				super.insertString(offs, str, a);
			}
		}
	}
}
