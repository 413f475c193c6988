/*
 * Forwards every Document method unchanged to a wrapped document, so a subclass can override one
 * method, such as insertString, to filter input. Text, elements, positions, properties and
 * listeners all stay with the wrapped document.
 */
package de.welberen.draco.common.text.document;

import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * Stellt eine Document-Implementierung bereit, welche als Basis f\u00FCr ein
 * eigene Document-Erweiterungen oder Decorator verwendet werden kann.
 *
 */
public class DelegateDocument implements Document {

	/**
	 * Set once in the constructor. Every forwarded call and every subclass that calls super
	 * reaches the stored text through it.
	 */
	protected final Document delegate;
	
	/**
	 * A null delegate is not checked here and only fails at the first forwarded call.
	 */
	public DelegateDocument(Document delegate) {
		this.delegate = delegate;
	}

	@Override
	public void render(Runnable r) {
		// The runnable is handed over unchanged, so whatever locking the wrapped document applies
		// to render applies here as well.
		delegate.render(r);
	}

	@Override
	public void removeUndoableEditListener(UndoableEditListener listener) {
		delegate.removeUndoableEditListener(listener);
	}

	@Override
	public void removeDocumentListener(DocumentListener listener) {
		delegate.removeDocumentListener(listener);
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// Removal is passed through as is, so a subclass that overrides only insertString limits
		// what is typed but not what is deleted.
		delegate.remove(offs, len);
	}

	@Override
	public void putProperty(Object key, Object value) {
		delegate.putProperty(key, value);
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		// Subclasses call this through super only after their checks pass, which makes it the
		// point where accepted text reaches the wrapped document.
		delegate.insertString(offset, str, a);
	}

	@Override
	public void getText(int offset, int length, Segment txt) throws BadLocationException {
		delegate.getText(offset, length, txt);
	}

	@Override
	public String getText(int offset, int length) throws BadLocationException {
		return delegate.getText(offset, length);
	}

	@Override
	public Position getStartPosition() {
		return delegate.getStartPosition();
	}

	@Override
	public Element[] getRootElements() {
		return delegate.getRootElements();
	}

	@Override
	public Object getProperty(Object key) {
		return delegate.getProperty(key);
	}

	@Override
	public int getLength() {
		// Filters that test the current length see the text as stored in the wrapped document,
		// including edits made on that document directly.
		return delegate.getLength();
	}

	@Override
	public Position getEndPosition() {
		return delegate.getEndPosition();
	}

	@Override
	public Element getDefaultRootElement() {
		return delegate.getDefaultRootElement();
	}

	@Override
	public Position createPosition(int offs) throws BadLocationException {
		return delegate.createPosition(offs);
	}

	@Override
	public void addUndoableEditListener(UndoableEditListener listener) {
		delegate.addUndoableEditListener(listener);
	}

	@Override
	public void addDocumentListener(DocumentListener listener) {
		delegate.addDocumentListener(listener);
	}
	
}
