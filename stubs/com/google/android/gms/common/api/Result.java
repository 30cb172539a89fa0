// Stand-in for Google Play services' Result: marker for an API call's result (not the real library).
package com.google.android.gms.common.api;

public interface Result {
}
