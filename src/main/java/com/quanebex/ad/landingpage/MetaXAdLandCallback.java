/*
 * Told when a landing page is shown and when it is closed.
 */
package com.quanebex.ad.landingpage;

public interface MetaXAdLandCallback {
    void onLandingPageShow();

    void onLandingPageClose();
}
