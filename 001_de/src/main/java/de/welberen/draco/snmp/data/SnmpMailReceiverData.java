/*
 * Describes one mail recipient and the severities (error, warning, info) that recipient has
 * chosen. getMailTo is the only member that overrides MailReceiverData. All four values are set by
 * the constructor and can be changed afterwards through the setters.
 */
package de.welberen.draco.snmp.data;

import de.welberen.draco.common.mail.data.MailReceiverData;

public class SnmpMailReceiverData implements MailReceiverData {

    private String mailTo = "";
    private boolean errorSelected = false;
    private boolean warningSelected = false;
    private boolean infoSelected = false;

    /**
     * The booleans are positional in the order error, warning, info; swapping two arguments
     * silently changes which severities the recipient has chosen.
     */
    public SnmpMailReceiverData(String mailTo, boolean error, boolean warning, boolean info) {
        this.mailTo = mailTo;
        this.errorSelected = error;
        this.warningSelected = warning;
        this.infoSelected = info;
    }

    @Override
    public String getMailTo() {
        return mailTo;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public boolean isErrorSelected() {
        return errorSelected;
    }

    public void setErrorSelected(boolean errorSelected) {
        this.errorSelected = errorSelected;
    }

    public boolean isWarningSelected() {
        return warningSelected;
    }

    public void setWarningSelected(boolean warningSelected) {
        this.warningSelected = warningSelected;
    }

    public boolean isInfoSelected() {
        return infoSelected;
    }

    public void setInfoSelected(boolean infoSelected) {
        this.infoSelected = infoSelected;
    }
}
