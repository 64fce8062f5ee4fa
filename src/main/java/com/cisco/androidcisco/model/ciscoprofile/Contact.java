/*
 * A serializable record of one person's contact details: an id, first and last name, two email
 * strings, a company name with a read-only flag, business and home Address values, and four Phone
 * values. Each field is read and written only through its own getter and setter. The setters store
 * the reference as given with no checks, so any field can be null and no field depends on another.
 */
package com.cisco.androidcisco.model.ciscoprofile;

import java.io.Serializable;

public class Contact implements Serializable {

    /**
     * A primitive boolean, so it reads false until set, while every other field starts as null.
     * Its getter is named isCompanyIsReadOnly.
     */
    private boolean CompanyIsReadOnly;

    public boolean isCompanyIsReadOnly() {
        return CompanyIsReadOnly;
    }

    public void setCompanyIsReadOnly(boolean companyIsReadOnly) {
        CompanyIsReadOnly = companyIsReadOnly;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    /**
     * These fields stay null unless their setters are called. Declaring them after some of the
     * accessors makes no difference in Java.
     */
    private String UserId;
    private String FirstName;
    private String LastName;
    private String Email;
    private String AlternateEmail;
    private String Company;
    private Address BusinessAddress;
    private Address HomeAddress;
    private Phone BusinessPhone;
    private Phone AlternatePhone;
    private Phone MobilePhone;
    private Phone Fax;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getAlternateEmail() {
        return AlternateEmail;
    }

    public void setAlternateEmail(String alternateEmail) {
        AlternateEmail = alternateEmail;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public Address getBusinessAddress() {
        return BusinessAddress;
    }

    public void setBusinessAddress(Address businessAddress) {
        BusinessAddress = businessAddress;
    }

    public Address getHomeAddress() {
        return HomeAddress;
    }

    public void setHomeAddress(Address homeAddress) {
        HomeAddress = homeAddress;
    }

    public Phone getBusinessPhone() {
        return BusinessPhone;
    }

    public void setBusinessPhone(Phone businessPhone) {
        BusinessPhone = businessPhone;
    }

    public Phone getAlternatePhone() {
        return AlternatePhone;
    }

    public void setAlternatePhone(Phone alternatePhone) {
        AlternatePhone = alternatePhone;
    }

    public Phone getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(Phone mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public Phone getFax() {
        return Fax;
    }

    public void setFax(Phone fax) {
        Fax = fax;
    }
}
