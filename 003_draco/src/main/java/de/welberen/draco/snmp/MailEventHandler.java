/*
 * Turns one received SNMP trap into plain-text mails for each configured receiver whose severity
 * selection matches the trap's status. sendMail picks the receivers, and the private send builds
 * the subject and body and passes them to the three-argument send inherited from MailSender.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.mail.data.MailReceiverData;
import de.welberen.draco.common.mail.data.MailSender;
import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.data.SnmpMailReceiverData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * An Event-Handler to send a mail on snmp message received.
 */
final class MailEventHandler extends MailSender<SnmpMailReceiverData> {

    /**
     * One formatter serves every call on this handler; SimpleDateFormat keeps mutable state while
     * formatting, so the code below locks on this instance while it uses it.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    MailEventHandler(MailData<SnmpMailReceiverData> mailData) {
        super(mailData);
    }

    /**
     * Send a mail for the given data.
     * 
     * @param snmpData 
     */
    public void sendMail(final SnmpData snmpData) {
        // A handler built without mail data, or a null trap, sends nothing and returns quietly.
        if (getMailData() == null || snmpData == null) {
            return;
        }
        final List<SnmpMailReceiverData> receiverList = getMailData().getMailReceiverDataList();
        if (!receiverList.isEmpty()) {
            for (SnmpMailReceiverData rec : receiverList) {
                // Each receiver gets at most one mail per trap, because the status is checked
                // against the receiver's three flags in turn. A status other than ERROR, WARNING
                // or INFO matches none of them.
                if (snmpData.getStatus().equals(SnmpData.Status.ERROR) && rec.isErrorSelected()) {
                    send(rec, snmpData);
                    continue;
                }
                if (snmpData.getStatus().equals(SnmpData.Status.WARNING) && rec.isWarningSelected()) {
                    send(rec, snmpData);
                    continue;
                }
                if (snmpData.getStatus().equals(SnmpData.Status.INFO) && rec.isInfoSelected()) {
                    send(rec, snmpData);
                }
            }
        }
    }

    private void send(MailReceiverData mrd, final SnmpData snmpData) {
        final String severity;
        // Picks the label used in both subject and body: for a WARNING trap from host h1 the
        // subject reads "SNMP-Trap Warning from h1". Any status other than ERROR or WARNING gets
        // the label Info.
        if (snmpData.getStatus().equals(SnmpData.Status.ERROR)) {
            severity = "Error";
        } else if (snmpData.getStatus().equals(SnmpData.Status.WARNING)) {
            severity = "Warning";
        } else {
            severity = "Info";
        }
        String subject = "SNMP-Trap " + severity + " from " + snmpData.getHost();
        
        StringBuilder sb = new StringBuilder();
        sb.append("Severity: ");
        sb.append(severity);
        sb.append("\n");
        synchronized (df) {
            sb.append("Date: ").append(df.format(snmpData.getDate()));
        }
        sb.append("\n");
        sb.append("Uptime: ").append(snmpData.getUptime());
        sb.append("\n");
        sb.append("Host: ").append(snmpData.getHost());
        sb.append("\n");
        sb.append("Type of Trap: ").append(snmpData.getTypeOfTrap());
        sb.append("\n");
        sb.append("Message: ").append(snmpData.getTrapMessage());
        sb.append("\n");
        sb.append("SNMP-Version: ").append(snmpData.getSNMPVersion());
        String body = sb.toString();
        
        send(mrd, subject, body);
    }
}
