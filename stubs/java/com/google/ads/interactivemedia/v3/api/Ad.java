// Stand-in for the IMA SDK's ad (the SDK is not served here): what the Carbon player reads of it.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdSystem();

    String[] getAdWrapperSystems();
}
