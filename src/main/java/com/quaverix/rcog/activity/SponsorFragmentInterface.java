/*
 * Callback through which the sponsor adapter reports a chosen sponsor.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface SponsorFragmentInterface {
    void submitSelectedSponsorStatusInterface(LocalVariable.eventSponsorObj obj);
}
