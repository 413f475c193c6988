/*
 * A stateless singleton that applies three checks in order: null, a length cap, then one
 * precompiled regular expression. Over-long input is therefore rejected before the pattern runs.
 * The pattern accepts either a host name of two or more labels or a bracketed numeric literal
 * after the '@'.
 */
package de.welberen.draco.common.validator;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: a local part and a domain of at least two labels,
 * separated by a single '@'. Whether the address exists is not checked.
 */
public final class EmailValidator {

    private static final EmailValidator INSTANCE = new EmailValidator();

    /**
     * Dot-separated atoms of letters, digits and the listed symbols: "a.b" passes, while "a..b",
     * ".a" and quoted local parts fail.
     */
    private static final String LOCAL_PART_FORMAT
            = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~\\-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~\\-]+)*";

    private static final String DOMAIN_FORMAT
            = "(?:[a-zA-Z0-9](?:[a-zA-Z0-9\\-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9\\-]*[a-zA-Z0-9])?";

    private static final String IP_FORMAT
            = "\\[(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\\]";

    private static final Pattern PATTERN
            = Pattern.compile("^" + LOCAL_PART_FORMAT + "@(?:" + DOMAIN_FORMAT + "|" + IP_FORMAT + ")$");

    /**
     * Longest address allowed (RFC 5321).
     */
    private static final int MAX_LENGTH = 254;

    private EmailValidator() {
    }

    public static EmailValidator getInstance() {
        return INSTANCE;
    }

    /**
     * @param email the address to check; surrounding whitespace makes it invalid
     * @return {@code true} if the address is well formed, {@code false} otherwise and for
     * {@code null}
     */
    public boolean isValid(final String email) {
        // A 255-character string fails the length check without being matched.
        return null != email && email.length() <= MAX_LENGTH && PATTERN.matcher(email).matches();
    }
}
