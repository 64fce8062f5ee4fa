/*
 * Three view states, books, notes and invisible, with no behavior of their own.
 */
package com.cisco.androidcisco.epub;

public enum ViewStateEnum {
    books, notes, invisible
}
