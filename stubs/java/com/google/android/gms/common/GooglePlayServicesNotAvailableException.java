// Stand-in for Play Services' GooglePlayServicesNotAvailableException: Play Services are missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException() {
        super("Google Play services are not available");
    }
}
