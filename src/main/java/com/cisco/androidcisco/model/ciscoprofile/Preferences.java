/*
 * Groups a person's display and spoken language strings with a SearchPreference and a
 * ContactPreference, each read and written through plain accessors. Every field type is either
 * String or a Serializable class from this package, so the whole group can be serialized together.
 * Any part may be null if its setter was never called.
 */
package com.cisco.androidcisco.model.ciscoprofile;

import java.io.Serializable;

public class Preferences implements Serializable {

    private String DisplayLanguage;
    private String SpokenLanguage;
    private SearchPreference SearchPreference;
    private ContactPreference ContactPreference;

    public String getDisplayLanguage() {
        return DisplayLanguage;
    }

    public void setDisplayLanguage(String displayLanguage) {
        DisplayLanguage = displayLanguage;
    }

    public String getSpokenLanguage() {
        return SpokenLanguage;
    }

    public void setSpokenLanguage(String spokenLanguage) {
        SpokenLanguage = spokenLanguage;
    }

    public com.cisco.androidcisco.model.ciscoprofile.SearchPreference getSearchPreference() {
        return SearchPreference;
    }

    public void setSearchPreference(com.cisco.androidcisco.model.ciscoprofile.SearchPreference searchPreference) {
        SearchPreference = searchPreference;
    }

    public com.cisco.androidcisco.model.ciscoprofile.ContactPreference getContactPreference() {
        return ContactPreference;
    }

    public void setContactPreference(com.cisco.androidcisco.model.ciscoprofile.ContactPreference contactPreference) {
        ContactPreference = contactPreference;
    }
}
