/*
 * Mutable, serializable settings for sending mail: sender address, server host and port, password,
 * encryption mode, authentication flag, signature and an ordered list of receivers whose type
 * supplies its own mail address. Fields are plain values read and written through getters and
 * setters, with no validation.
 */
package de.welberen.draco.common.mail.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailData<T extends MailReceiverData> implements Serializable{

    /**
     * Final and created once; getMailReceiverDataList returns this same list, so changes made
     * through it change this object.
     */
    private final List<T> receiverList = new ArrayList<T>();
    private String mailFrom = "";
    private String host = "";
    /**
     * Zero until set; setPort does no range check on the values it is given.
     */
    private int port = 0;
    private String password = "";
    private MailConstants.Encryption encryption;
    private boolean authentication = false;
    private String signature;

    public MailData() {
        this.encryption = MailConstants.Encryption.NONE;
        this.signature = "";
    }

    public void setAuthentication(final boolean auth) {
        this.authentication = auth;
    }

    public boolean getAuthentication() {
        return authentication;
    }

    public void setEncryption(final MailConstants.Encryption encryption) {
        this.encryption = encryption;
    }

    public MailConstants.Encryption getEncryption() {
        return encryption;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }
    
    public void addReceiver(final T receiver) {
        receiverList.add(receiver);
    }
    
    /**
     * Removes by position, shifting later receivers down; an index outside 0..size-1 makes the
     * list throw IndexOutOfBoundsException.
     */
    public void removeReceiver(final int i) {
        receiverList.remove(i);
    }
    
    public T getMailReceiverData(final int i) {
        return receiverList.get(i);
    }
   
    public List<T> getMailReceiverDataList() {
        return receiverList;
    }

    public String getMailFrom() {
        return mailFrom;
    }

    public void setMailFrom(final String mailFrom) {
        this.mailFrom = mailFrom;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }


}
