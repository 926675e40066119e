// Stand-in for the Places SDK's PlaceAutocomplete: there is no place search service here, so
// building its screen reports Google Play services as not available and no place is ever chosen.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public final class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** Service missing, as ConnectionResult.SERVICE_MISSING reports it. */
    private static final int SERVICE_MISSING = 1;

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent data) {
        return null;
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(CommonStatusCodes.API_NOT_CONNECTED, "place search not available");
    }

    public static class IntentBuilder {
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
    }
}
