/*
 * Turns syslog server events into notification mails. event drops the event when there is no mail
 * configuration, when it is null, or when it is not a SyslogServerEvent; otherwise it checks each
 * configured receiver's severity selections. For each receiver that ticked the event's severity,
 * send builds a subject and a plain-text body and hands them to the inherited MailSender send.
 * Severities 0 to 5 map to Emergency through Notice, and any other value sends nothing.
 */
package de.welberen.draco.syslog.panel.options.mail;

import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.mail.data.MailReceiverData;
import de.welberen.draco.common.mail.data.MailSender;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MailEventHandler extends MailSender<SyslogMailReceiverData> implements ServerEventHandler {
    
    /**
     * The pattern puts a literal T between date and time and keeps milliseconds. It is applied to
     * every mail body this handler builds.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    public MailEventHandler(final MailData<SyslogMailReceiverData> mailData) {
        super(mailData);
    }
    
    @Override
    public void event(final ServerEvent serverEvent) {

        // Mail data is checked before the event, so a handler built with null mail data ignores
        // everything.
        if (getMailData() == null) {
            return;
        }

        if (serverEvent == null) {
            return;
        }

        if (!(serverEvent instanceof SyslogServerEvent)) {
            return;
        }

        final SyslogServerEvent syslogServerEvent = (SyslogServerEvent) serverEvent;
        final List<SyslogMailReceiverData> receiverList = getMailData().getMailReceiverDataList();

        // An empty receiver list ends the handler before any cast result is used.
        if (receiverList.isEmpty()) {
            return;
        }

        // The else-if chain can match at most one branch per receiver, so each receiver gets at
        // most one mail per event. For example, severity 3 with a receiver that ticked only Error
        // and Warning reaches the third branch and sends once.
        for (SyslogMailReceiverData rec : receiverList) {
            if (syslogServerEvent.getSeverity() == 5 && rec.isNoticeSelected()) {
                send(rec, syslogServerEvent);
            } else if (syslogServerEvent.getSeverity() == 4 && rec.isWarningSelected()) {
                send(rec, syslogServerEvent);
            } else if (syslogServerEvent.getSeverity() == 3 && rec.isErrorSelected()) {
                send(rec, syslogServerEvent);
            } else if (syslogServerEvent.getSeverity() == 2 && rec.isCriticalSelected()) {
                send(rec, syslogServerEvent);
            } else if (syslogServerEvent.getSeverity() == 1 && rec.isAlertSelected()) {
                send(rec, syslogServerEvent);
            } else if (syslogServerEvent.getSeverity() == 0 && rec.isEmergencySelected()) {
                send(rec, syslogServerEvent);
            }
        }

    }
    
    private void send(final MailReceiverData mrd, final SyslogServerEvent syslogServerEvent) {
        
        // Severity is mapped again to the same six names used by the chain in event. event only
        // calls this method for values 0 to 5, so the empty default is never reached from there.
        String severity = "";
        if (syslogServerEvent.getSeverity() == 5) {
            severity = "Notice";
        } else if (syslogServerEvent.getSeverity() == 4) {
            severity = "Warning";
        } else if (syslogServerEvent.getSeverity() == 3) {
            severity = "Error";
        } else if (syslogServerEvent.getSeverity() == 2) {
            severity = "Critical";
        } else if (syslogServerEvent.getSeverity() == 1) {
            severity = "Alert";
        } else if (syslogServerEvent.getSeverity() == 0) {
            severity = "Emergency";
        }

        // For example, severity 2 from host web01 gives the subject "Syslog Critical from web01".
        final String subject = "Syslog " + severity + " from " + syslogServerEvent.getHost();

        StringBuilder sb = new StringBuilder();
        // Each body line is a label and a value separated by a newline, and the final Message line
        // has no trailing newline.
        sb.append("Date: ").append(df.format(syslogServerEvent.getDate()));
        sb.append("\n");
        sb.append("Facility: ").append(syslogServerEvent.getFacility());
        sb.append("\n");
        sb.append("Severity: ").append(severity);
        sb.append("\n");
        sb.append("Host: ").append(syslogServerEvent.getHost());
        sb.append("\n");
        sb.append("Message ID: ").append(syslogServerEvent.getMessageID());
        sb.append("\n");
        sb.append("Process ID: ").append(syslogServerEvent.getProcessID());
        sb.append("\n");
        sb.append("App Name: ").append(syslogServerEvent.getAppName());
        sb.append("\n");
        sb.append("Message: ").append(syslogServerEvent.getMessage());

        // Passes the receiver, subject and body to the overloaded send inherited from MailSender.
        send(mrd, subject, sb.toString());
    }

}
