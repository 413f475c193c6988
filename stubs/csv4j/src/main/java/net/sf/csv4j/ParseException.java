/*
 * Stand-in for the CSV library net.sf.csv4j, which no registry serves: a small working replacement
 * written from what this project calls. Thrown when a CSV record cannot be read, such as a quoted
 * field that is never closed.
 */
package net.sf.csv4j;

public class ParseException extends Exception {

    private final int lineNumber;

    public ParseException(String message, int lineNumber) {
        super(message + " (line " + lineNumber + ")");
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
