/*
 * Turns one received UDP datagram into a MessageData record. A five-character severity tag and a
 * message text are read from the raw bytes, the tag is mapped to a Severity, and the time of
 * parsing becomes the timestamp.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessageData;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public class LogEvent extends ServerEvent {

    private static final System.Logger LOG = System.getLogger(LogEvent.class.getName());

    private MessageData md;

    public LogEvent() {
        // Carries no payload, so parse takes the empty-message branch and md stays null.
        this(null, 0, null, StandardCharsets.ISO_8859_1.name());
    }

    public LogEvent(final byte[] message, final int length, final InetAddress inetAddress, final String charset) {
        super(message, length, inetAddress, charset);
    }

    @Override
    protected void parse() {
        try {
            // Only the case with no bytes and zero length is skipped here; md also stays null when
            // the reader throws ConfigException below, so getData can return null.
            if ((getRawBytes() == null) && (getRawLength() == 0)) {
                LOG.log(System.Logger.Level.WARNING, "empty message");
                return;
            }

            final InputStream is = new ByteArrayInputStream(getRawBytes());
            final CfgReader reader = new CfgReader(is, true, StandardCharsets.ISO_8859_1);

            final String type = reader.readString(5, 0);
            final String message = reader.readString(95, 0);

            // The timestamp is the local time of parsing, not a time carried in the datagram.
            md = new MessageData(LocalDateTime.now(), text2Severity(type), message);
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
    }

    public MessageData getData() {
        return md;
    }

    /**
     * The match is exact and case-sensitive, and unknown tags also fall back to ERROR: "[WRN]"
     * gives WARNING, while "[XYZ]" gives ERROR.
     */
    private Constants.Severity text2Severity(final String text) {
        switch (text) {
            case "[DBG]":
                return Constants.Severity.DEBUG;
            case "[INF]":
                return Constants.Severity.INFO;
            case "[NOT]":
                return Constants.Severity.NOTICE;
            case "[WRN]":
                return Constants.Severity.WARNING;
            case "[ERR]":
                return Constants.Severity.ERROR;
            default:
                return Constants.Severity.ERROR;
        }
    }

}
