/*
 * Sends one e-mail to each configured receiver that has chosen the status of the incoming trap.
 * sendMail picks the receivers by their status flags, and send builds a plain-text subject and
 * body from the trap fields before handing them to the inherited MailSender.send. The date
 * formatter is a shared field, so every use of it is synchronized.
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

final class MailEventHandler extends MailSender<SnmpMailReceiverData> {

    /**
     * SimpleDateFormat keeps internal state and is not thread-safe, while traps can arrive on
     * several dispatcher threads; hence the lock around it below.
     */
    private final DateFormat df;

    public MailEventHandler(final MailData<SnmpMailReceiverData> mailData) {
        super(mailData);
        // Local time with milliseconds and a 'T' between date and time.
        this.df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Nothing is sent when there is no mail data or no trap. A receiver gets at most one mail per
     * trap, since only the branch for the trap's status can match; a status other than ERROR,
     * WARNING or INFO sends nothing.
     */
    public void sendMail(SnmpData snmpData) {
        if (getMailData() == null || snmpData == null) {
            return;
        }
        List<SnmpMailReceiverData> mailReceiverList = getMailData().getMailReceiverDataList();
        if (!mailReceiverList.isEmpty()) {
            for (SnmpMailReceiverData rec : mailReceiverList) {
                if (snmpData.getStatus().equals(SnmpData.Status.ERROR) && rec.isErrorSelected()) {
                    send(rec, snmpData);
                } else if (snmpData.getStatus().equals(SnmpData.Status.WARNING) && rec.isWarningSelected()) {
                    send(rec, snmpData);
                } else if (snmpData.getStatus().equals(SnmpData.Status.INFO) && rec.isInfoSelected()) {
                    send(rec, snmpData);
                }
            }
        }
    }

    private void send(MailReceiverData mrd, SnmpData snmpData) {
        String severity;
        // Any status that is neither ERROR nor WARNING is labelled "Info"; sendMail only reaches
        // this for INFO.
        if (snmpData.getStatus().equals(SnmpData.Status.ERROR)) {
            severity = "Error";
        } else if (snmpData.getStatus().equals(SnmpData.Status.WARNING)) {
            severity = "Warning";
        } else {
            severity = "Info";
        }
        // An ERROR trap from host h gives the subject "SNMP-Trap Error from h".
        String subject = "SNMP-Trap " + severity + " from " + snmpData.getHost();
        StringBuilder sb = new StringBuilder();
        sb.append("Severity: ").append(severity).append("\n");
        String date;
        synchronized (df) {
            date = df.format(snmpData.getDate());
        }
        sb.append("Date: ").append(date).append("\n");
        sb.append("Uptime: ").append(snmpData.getUptime()).append("\n");
        sb.append("Host: ").append(snmpData.getHost()).append("\n");
        sb.append("Type of Trap: ").append(snmpData.getTypeOfTrap()).append("\n");
        sb.append("Message: ").append(snmpData.getTrapMessage()).append("\n");
        sb.append("SNMP-Version: ").append(snmpData.getSNMPVersion());

        // Hands receiver, subject and body to the inherited three-argument send.
        send(mrd, subject, sb.toString());
    }

}
