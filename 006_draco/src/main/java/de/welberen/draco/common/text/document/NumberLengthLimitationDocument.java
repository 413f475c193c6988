package de.welberen.draco.common.text.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Dieses Document begrenzt die Anzahl der eingebbaren Zeichen und schränkt die Eingabe
 * des Minuszeichens ein.
 *
 */
public class NumberLengthLimitationDocument extends DelegateDocument {

	private int limit;
	private boolean allowNegative;
	private static final String MINUS = "-"; //NOI18N

	/**
	 * Konstruktor.
	 *
	 * @param delegate das Document, an welches delegiert wird
	 * @param limit
	 * @param allowNegative
	 */
	public NumberLengthLimitationDocument(Document delegate, int limit, boolean allowNegative) {
		super(delegate);

		this.limit = limit;
		this.allowNegative = allowNegative;
	}

	/**
	 * Konstruktor welcher ein neues PlainDocument erzeugt.
	 *
	 * @param limit
	 */
	public NumberLengthLimitationDocument(int limit) {
		this(new PlainDocument(), limit, false);
	}

	/**
	 * Konstruktor welcher ein neues PlainDocument erzeugt.
	 *
	 * @param limit
	 * @param allowNegative false, um negative Zahlen nicht zuzulassen.
	 */
	public NumberLengthLimitationDocument(int limit, boolean allowNegative) {
		this(new PlainDocument(), limit, allowNegative);
	}

	@Override
	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// A failed parse leaves number false, so "-" and letters are treated as text, not as
		// numbers.
		boolean number = false;
		int i = 0;

		try {
			i = Integer.parseInt(str);
			number = true;
		}
		catch (Exception ex) {}

		// The length check applies first, to every insert. With limit 3 and "12" present,
		// inserting "34" is dropped because 2 + 2 > 3.
		if (getLength() + str.length() > limit) {
			return;
		}
        else if (number && i < 0 && ! allowNegative) {
			return;
        }
		else if (!number && str.equals(MINUS) && !allowNegative) {
			return;
		}
		else if (number && offs == 0 && getText(0, getLength()).contains(MINUS)) {
			return;
		}

		super.insertString(offs, str, a);
	}
}
