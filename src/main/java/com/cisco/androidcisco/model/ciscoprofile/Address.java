package com.cisco.androidcisco.model.ciscoprofile;

import java.io.Serializable;

/**
 * A contact's business or home address (Contact holds it; nothing reads its parts yet).
 */
public class Address implements Serializable {
}
