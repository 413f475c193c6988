/*
 * Sends plain-text mail over SMTP using the host, port, encryption, credentials, sender and
 * receivers held in a MailData. The constructor turns these settings into JavaMail properties and
 * builds one Session, which every later send reuses. sendToAll walks the receiver list and calls
 * send for each entry.
 */
package de.welberen.draco.common.mail.data;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender<T extends MailReceiverData> {

    private static final Logger LOG = Logger.getLogger(MailSender.class.getName());
    private final Properties props;
    private final Session session;
    private final MailData<T> mailData;

    public MailSender(MailData<T> mailData) {
        this.mailData = mailData;
        this.props = new Properties();
        props.put("mail.smtp.host", mailData.getHost());
        props.put("mail.smtp.port", mailData.getPort());

        // Encryption must not be null, because a switch on a null enum throws
        // NullPointerException. SSLTLS opens an SSL socket on the SMTP port from the start.
        // STARTTLS upgrades a plain connection and refuses to continue without the upgrade.
        switch (mailData.getEncryption()) {
            case NONE:
                props.put("mail.smtp.socketFactory.fallback", "true");
                break;
            case SSLTLS:
                props.put("mail.smtp.socketFactory.port", mailData.getPort());
                props.put("mail.smtp.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtp.socketFactory.fallback", "false");
                break;
            case STARTTLS:
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.required", "true");
                break;
        }

        // mail.smtp.auth is set only when authentication is enabled, and in that case the sender
        // address and password are offered to the server as credentials.
        if (mailData.getAuthentication()) {
            props.put("mail.smtp.auth", "true");
            this.session = Session.getInstance(props,
                    new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(mailData.getMailFrom(), mailData.getPassword());
                        }
                    });
        }
        else {
            this.session = Session.getInstance(props,
                    new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(mailData.getMailFrom(), "");
                        }
                    });
        }
    }

    
    protected MailData getMailData() {
        return mailData;
    }


    public boolean sendToAll(String subject, String message) {
        boolean success = true;
        for (MailReceiverData mrd : mailData.getMailReceiverDataList()) {
            // The non-short-circuit &= sends to every receiver even after a failure. The result is
            // true only if all sends succeed, and it is true for an empty list.
            success &= send(mrd, subject, message);
        }
        return success;
    }


    public boolean send(MailReceiverData mrd, String subject, String message) {
        boolean success = true;
        try {
            MimeMessage mmessage = new MimeMessage(session);
            mmessage.setFrom(new InternetAddress(mailData.getMailFrom()));
            mmessage.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(mrd.getMailTo()));
            mmessage.setSubject(subject);
            // The body is the message, then a blank line, then the signature; for example, "Hi"
            // with the signature "S" becomes "Hi\n\nS".
            StringBuilder sb = new StringBuilder(message); 
            sb.append("\n\n");
            sb.append(mailData.getSignature());
            mmessage.setText(sb.toString());
            Transport.send(mmessage);
        }
        catch (MessagingException e) {
            success = false;
            LOG.log(Level.SEVERE, null, e);
        }
        return success;
    }
}
