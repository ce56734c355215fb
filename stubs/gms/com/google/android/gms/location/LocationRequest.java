package com.google.android.gms.location;

/** Stand-in for Google Play services' location request (no Play services here); nothing reads it. */
public class LocationRequest {
}
