package com.cisco.dft.oauth.utils;

/**
 * Looks up the host app's resource ids by name, since this library ships no resources of its own.
 */
public class GetIds {

    /**
     * The id of R.type.name in packageName's R class, or 0 when there is no such resource.
     */
    public static int getResourseIdByName(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
