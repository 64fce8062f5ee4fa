// Stand-in for httpclient 4.5's SchemeRegistryFactory, as Android's legacy Apache HTTP builds it:
// http on the plain socket factory, https on the platform's org.apache.http.conn.ssl.SSLSocketFactory.
// Under Robolectric that class comes from android-all (it implements only the old LayeredSocketFactory),
// so it is registered through the Scheme constructor that takes the old interface.
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

@SuppressWarnings("deprecation")
public final class SchemeRegistryFactory {

    public static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    public static SchemeRegistry createSystemDefault() {
        return createDefault();
    }
}
