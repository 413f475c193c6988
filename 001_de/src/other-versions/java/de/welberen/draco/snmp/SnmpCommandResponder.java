/*
 * Entry point for every message snmp4j receives: each PDU is parsed once into SnmpData, then
 * passed in a fixed order to the table model, a log file handler, the error handler and, when mail
 * is set up, the mail handler. The mail settings come from the encrypted "default.snmp.mail"
 * property and are read only once, when the responder is built.
 */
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

final class SnmpCommandResponder implements CommandResponder {

    private static final Logger LOG = Logger.getLogger(SnmpCommandResponder.class.getName());

    private final static boolean DEBUG = false;
    
    private final SnmpTableModel tableModel;
    private final LogFileHandler logFileEventHandler;
    private final ErrorMessageEventHandler errorMessageEventHandler;
    private final MailData<SnmpMailReceiverData> mailData;
    /**
     * Stays null when there are no mail settings; processPdu checks for that before sending.
     */
    private MailEventHandler mailEventHandler;

    public SnmpCommandResponder(SnmpTableModel tableModel, ErrorMessageEventHandler errorMessageEventHandler) {
        this.tableModel = tableModel;
        this.logFileEventHandler = new LogFileHandler();
        this.errorMessageEventHandler = errorMessageEventHandler;
        
        this.mailData = Utils.xmlToMailData(SystemProperties.getEncryptedProperty("default.snmp.mail"));
        // mail event handler is only needed if mail data is not null.
        if (mailData != null) { 
            mailEventHandler = new MailEventHandler(mailData);
        }
    }
    
    @Override
    public void processPdu(CommandResponderEvent respEvnt) {
        SnmpData snmpData = CommandResponderEventParser.parse(respEvnt);
        
        // add a message to the TableModel
        tableModel.addMessage(snmpData);
        // write a logfile
        logFileEventHandler.addMessage(snmpData);
        // handles error messages as defined
        errorMessageEventHandler.addMessage(snmpData);
        // send a mail if enabled
        if (mailEventHandler != null) {
            mailEventHandler.sendMail(snmpData);
        }
    }
}
