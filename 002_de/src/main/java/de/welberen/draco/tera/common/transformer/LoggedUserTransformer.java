/*
 * Turns a user, or the user logged onto a console, into that user's name for display, and gives an
 * empty string for anything else.
 */
package de.welberen.draco.tera.common.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

public final class LoggedUserTransformer implements ObjectTransformer {

    public static final LoggedUserTransformer INSTANCE = new LoggedUserTransformer();

    private LoggedUserTransformer() {

    }

    @Override
    public Object transform(Object value) {
        UserData userData = null;
        if (value instanceof UserData) {
            userData = UserData.class.cast(value);
        } else if (value instanceof ConsoleData) {
            userData = ConsoleData.class.cast(value).getUserData();
        }
        if (null != userData) {
            return userData.getName();
        }
        // The empty string is also returned for null input, for other types, and for a console
        // whose getUserData returns null.
        return "";
    }

}
