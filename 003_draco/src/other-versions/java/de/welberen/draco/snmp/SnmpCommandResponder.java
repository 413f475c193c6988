package de.welberen.draco.snmp;

import de.welberen.draco.common.mail.data.MailData;
import de.welberen.draco.common.properties.SystemProperties;
import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.data.SnmpMailReceiverData;
import de.welberen.draco.snmp.log.LogFileHandler;
import de.welberen.draco.snmp.parser.CommandResponderEventParser;

import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;

/**
 *
 * Passes every incoming message to several handlers: <br>
 * - SnmpTableModel: shows the incoming messages. <br>
 * - LogFileHandler: writes the messages to the log. <br>
 * - ErrorMessageEventHandler: handles the error messages. <br>
 * - MailEventHandler: sends a mail to the configured receivers, if mail settings exist. <br>
 */
final class SnmpCommandResponder implements CommandResponder {

    private static final Logger LOG = Logger.getLogger(SnmpCommandResponder.class.getName());
    private static final boolean DEBUG = false;

    private final SnmpTableModel tableModel;
    private final LogFileHandler logFileEventHandler;
    private final ErrorMessageEventHandler errorMessageEventHandler;
    private final MailData<SnmpMailReceiverData> mailData;
    private MailEventHandler mailEventHandler;

    /**
     * The mail settings are read once, here. If the property is absent, xmlToMailData returns null
     * and no mail handler is created.
     */
    SnmpCommandResponder(SnmpTableModel tableModel,
            ErrorMessageEventHandler errorMessageEventHandler) {

        this.tableModel = tableModel;
        this.logFileEventHandler = new LogFileHandler();
        this.errorMessageEventHandler = errorMessageEventHandler;
        this.mailData = Utils.xmlToMailData(SystemProperties.getEncryptedProperty("default.snmp.mail"));
        if (mailData != null) {
            this.mailEventHandler = new MailEventHandler(mailData);
        }
    }

    /**
     * Runs on the SNMP listener thread. One parsed SnmpData is shared by all handlers in this
     * order, and an exception in one handler stops the handlers after it.
     */
    @Override
    public void processPdu(CommandResponderEvent respEvnt) {

        final SnmpData snmpData = CommandResponderEventParser.parse(respEvnt);
        tableModel.addMessage(snmpData);// SnmpTableModel
        logFileEventHandler.addMessage(snmpData);// LogFileHandler
        errorMessageEventHandler.addMessage(snmpData);// ErrorMessageEventHandler
        // This is null when no mail settings were found at construction.
        if (mailEventHandler != null) {
            mailEventHandler.sendMail(snmpData);// MailEventHandler
        }
    }
}
