/*
 * Holds one person's consent flags for email, mail, phone, fax and use of their address, plus a
 * communication format string, each with a plain getter and setter.
 */
package com.cisco.androidcisco.model.ciscoprofile;

import java.io.Serializable;

public class ContactPreference implements Serializable {

    /**
     * Boxed Boolean rather than boolean, so each flag has three states: true, false, or null when
     * never set. Unboxing a null flag into a boolean throws NullPointerException.
     */
    private Boolean OkToEmail;
    private Boolean OkToMail;
    private Boolean OkToPhone;
    private Boolean OkToFax;
    /**
     * Free text; nothing here limits it to a fixed set of formats.
     */
    private String CommunicationFormat;
    private Boolean OkToUseAddress;

    public Boolean getOkToEmail() {
        return this.OkToEmail;
    }

    public void setOkToEmail(Boolean OkToEmail) {
        this.OkToEmail = OkToEmail;
    }

    public Boolean getOkToMail() {
        return this.OkToMail;
    }

    public void setOkToMail(Boolean OkToMail) {
        this.OkToMail = OkToMail;
    }

    public Boolean getOkToPhone() {
        return this.OkToPhone;
    }

    public void setOkToPhone(Boolean OkToPhone) {
        this.OkToPhone = OkToPhone;
    }

    public Boolean getOkToFax() {
        return this.OkToFax;
    }

    public void setOkToFax(Boolean OkToFax) {
        this.OkToFax = OkToFax;
    }

    public String getCommunicationFormat() {
        return this.CommunicationFormat;
    }

    public void setCommunicationFormat(String CommunicationFormat) {
        this.CommunicationFormat = CommunicationFormat;
    }

    public Boolean getOkToUseAddress() {
        return this.OkToUseAddress;
    }

    public void setOkToUseAddress(Boolean OkToUseAddress) {
        this.OkToUseAddress = OkToUseAddress;
    }

}
