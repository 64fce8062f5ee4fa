// Stand-in for the Brightcove player SDK's StringUtil (not served).
package com.brightcove.player.util;

import java.util.List;

public class StringUtil {

    public static String join(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(i > 0 ? separator : "").append(items.get(i));
        }
        return sb.toString();
    }
}
