// Stand-in for Google Play services' app indexing, which no registry here serves: only the member
// StammActivity uses. The client it is handed to is never connected.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
}
