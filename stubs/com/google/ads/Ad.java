// Stand-in for the ad service's Ad: what the listener's callbacks are told about.
package com.google.ads;

public interface Ad {
}
