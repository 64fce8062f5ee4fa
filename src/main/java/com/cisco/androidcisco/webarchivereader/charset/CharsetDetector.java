package com.cisco.androidcisco.webarchivereader.charset;

/**
 * Holds the input text that the charset recognizers test (named by CharsetRecognizer.match).
 */
public class CharsetDetector {
}
