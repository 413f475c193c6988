/*
 * Holds one recipient address and six flags (notice, warning, error, critical, alert, emergency)
 * that record which syslog severities should send mail to it. Only getMailTo implements
 * MailReceiverData; the rest are plain accessors. ManageMailsPanel builds one per table row from
 * the add dialog.
 */
package de.welberen.draco.syslog.panel.options.mail;

import de.welberen.draco.common.mail.data.MailReceiverData;

public class SyslogMailReceiverData implements MailReceiverData {

    private String mailTo;
    private boolean noticeSelected;
    private boolean warningSelected;
    private boolean errorSelected;
    private boolean criticalSelected;
    private boolean alertSelected;
    private boolean emergencySelected;

    /**
     * The argument order after the address matches the table's severity columns, from notice up to
     * emergency; two swapped booleans would still compile.
     */
    public SyslogMailReceiverData(String mailTo, boolean notice, boolean warning, boolean error, boolean critical, boolean alert, boolean emergency) {
        this.mailTo = mailTo;
        this.noticeSelected = notice;
        this.warningSelected = warning;
        this.errorSelected = error;
        this.criticalSelected = critical;
        this.alertSelected = alert;
        this.emergencySelected = emergency;
    }

    public void setEmergencySelected(boolean emergency) {
        this.emergencySelected = emergency;
    }

    public boolean isEmergencySelected() {
        return emergencySelected;
    }

    public void setAlertSelected(boolean alert) {
        this.alertSelected = alert;
    }

    public boolean isAlertSelected() {
        return alertSelected;
    }

    public void setCriticalSelected(boolean critical) {
        this.criticalSelected = critical;
    }

    public boolean isCriticalSelected() {
        return criticalSelected;
    }

    /**
     * This is the only member here marked as an interface override; all the severity accessors
     * belong to this class alone.
     */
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

    public boolean isNoticeSelected() {
        return noticeSelected;
    }

    public void setNoticeSelected(boolean infoSelected) {
        this.noticeSelected = infoSelected;
    }
}
