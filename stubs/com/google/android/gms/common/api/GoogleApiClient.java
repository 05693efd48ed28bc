// Stand-in for Google Play services' GoogleApiClient (see README): the real Builder.addApi needs an
// Api object that only the unserved app indexing package makes. Only the members StammActivity
// calls; the client it builds is never connected.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
