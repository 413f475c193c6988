/*
 * Holds one received SNMP trap as a mutable bean: timestamp, uptime, host, trap type, message
 * text, SNMP version and a severity status. The string fields start as empty strings and the
 * status starts as INFO, so their getters return non-null values until a setter stores null. The
 * date has no default and stays null until setDate is called.
 */
package de.welberen.draco.snmp.data;

import java.util.Date;

public class SnmpData {

    /**
     * Severity levels a trap can carry; FilterPanel maps its severity checkbox labels onto these
     * constants.
     */
    public enum Status {

        INFO, WARNING, ERROR
    };
    private Date date;
    private String uptime = "";
    private String host = "";
    private String typeOfTrap = "";
    private String trapMessage = "";
    private String snmpVersion = "";
    /**
     * Defaults to INFO, so a record whose severity is never set counts as informational.
     */
    private Status status = Status.INFO;

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setTypeOfTrap(String typeOfTrap) {
        this.typeOfTrap = typeOfTrap;
    }

    public final void setTrapMessage(String trapMessage) {
        this.trapMessage = trapMessage;
    }

    public final void setSNMPVersion(String snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public Date getDate() {
        return date;
    }

    public String getUptime() {
        return uptime;
    }

    public String getHost() {
        return host;
    }

    public String getTypeOfTrap() {
        return typeOfTrap;
    }

    public String getTrapMessage() {
        return trapMessage;
    }

    public String getSNMPVersion() {
        return snmpVersion;
    }
    
    public Status getStatus() {
        return status;
    }
    
    public void setStatus(Status status) {
        this.status = status;
    }
}
