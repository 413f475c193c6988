/*
 * Groups the SMTP encryption choices as an enum nested in a class that cannot be instantiated.
 */
package de.welberen.draco.common.mail.data;

/**
 * Constants of the mail settings.
 */
public final class MailConstants {

    /**
     * Encryption of the SMTP connection. The names are stored in the settings and read back with
     * valueOf, so they must not change.
     */
    public enum Encryption {
        /** Plain connection. */
        NONE,
        /** SSL/TLS from the start of the connection. */
        SSLTLS,
        /** Plain connection upgraded with STARTTLS. */
        STARTTLS
    }

    /**
     * Private, so the class serves only as a namespace.
     */
    private MailConstants() {
    }
}
