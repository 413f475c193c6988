/*
 * Mutable holder of two strings that both start as null. Nothing resets them, and there is no
 * synchronization, so a reused instance keeps the values of an earlier check.
 */
package de.welberen.draco.datamodel;

/**
 * Collects the title and text of a message that a check (e.g.
 * {@link ConnectionModel#checkConfigVersion}) wants to show when it fails. The caller creates it,
 * passes it to the check and shows the message afterwards, if one was set.
 */
public class MessageVisitor {

    private String title = null;
    private String message = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }
}
