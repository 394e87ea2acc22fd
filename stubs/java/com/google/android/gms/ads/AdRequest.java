/*
 * Stand-in for Google's ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Ignores the rating, unlike Google's builder, which applies it to the request.
         */
        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
