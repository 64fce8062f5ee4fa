package com.cisco.androidcisco.webarchivereader.charset;

/**
 * Base for recognizers that test the detector's input against one charset. Subclasses supply the
 * name and the match logic.
 */
abstract class CharsetRecognizer {
    /**
     * Get the name of this charset.
     *
     * @return the charset name.
     */
    abstract String getName();

    /**
     * Get the language code for this charset.
     *
     * @return the language code, or <code>null</code> if the language cannot be determined.
     */
    public String getLanguage() {
        // Default for recognizers with no single language; subclasses override it.
        return null;
    }

    /**
     * Test the match of this charset with the input text data
     * which is obtained via the CharsetDetector object.
     *
     * @param det The CharsetDetector, which contains the input text
     *            to be checked for being in this charset.
     * @return A CharsetMatch object containing details of match
     *         with this charset, or null if there was no match.
     */
    abstract CharsetMatch match(CharsetDetector det);

}
