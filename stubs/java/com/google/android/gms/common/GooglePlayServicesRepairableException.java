// Stand-in for Play Services' GooglePlayServicesRepairableException: Play Services need an update
// or repair. Never thrown here, as Play Services are missing altogether.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
