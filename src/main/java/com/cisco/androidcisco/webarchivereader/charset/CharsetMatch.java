package com.cisco.androidcisco.webarchivereader.charset;

/**
 * The result of one recognizer's test (returned by CharsetRecognizer.match).
 */
public class CharsetMatch {
}
