/*
 * Holds search display options: a results-per-page value and two on/off switches, each with a
 * plain getter and setter.
 */
package com.cisco.androidcisco.model.ciscoprofile;

import java.io.Serializable;

public class SearchPreference implements Serializable {

    /**
     * Kept as a String, so nothing here checks that it is a number or that it is positive.
     */
    private String ResultsPerPage;
    /**
     * Boxed Booleans: null means unset, and unboxing a null one into a boolean throws
     * NullPointerException.
     */
    private Boolean Highlighting;
    private Boolean Summary;

    public String getResultsPerPage() {
        return ResultsPerPage;
    }

    public void setResultsPerPage(String resultsPerPage) {
        ResultsPerPage = resultsPerPage;
    }

    public Boolean getHighlighting() {
        return Highlighting;
    }

    public void setHighlighting(Boolean highlighting) {
        Highlighting = highlighting;
    }

    public Boolean getSummary() {
        return Summary;
    }

    public void setSummary(Boolean summary) {
        Summary = summary;
    }

}
