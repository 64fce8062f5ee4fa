// Stand-in for the DataDroid library: an operation's data could not be handled.
package com.foxykeep.datadroid.exception;

public final class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
