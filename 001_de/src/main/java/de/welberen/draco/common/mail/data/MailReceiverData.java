/*
 * Supplies the target address for one receiver in MailData's generic receiver list.
 */
package de.welberen.draco.common.mail.data;

public interface MailReceiverData {
    public String getMailTo();
}
