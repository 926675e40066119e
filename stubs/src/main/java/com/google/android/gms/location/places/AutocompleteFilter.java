// Stand-in for the Places SDK's AutocompleteFilter: there is no place search here, so the filter
// keeps nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    public static final class Builder {

        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
