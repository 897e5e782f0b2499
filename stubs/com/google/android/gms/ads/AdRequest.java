// Stand-in for the ad SDK's request: it carries nothing, as the stand-in AdView loads no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The request built here carries no targeting, unlike the SDK's builder, which can add
         * keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
