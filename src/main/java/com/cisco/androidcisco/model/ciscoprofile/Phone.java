package com.cisco.androidcisco.model.ciscoprofile;

import java.io.Serializable;

/**
 * One of a contact's phone numbers (Contact holds it; nothing reads its parts yet).
 */
public class Phone implements Serializable {
}
