/*
 * Passes the adapter's approve (1) or reject (2) choice for an entry.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface ItineraryFragmentInterface {
    void submitSocialMatchingStatusInterface(int i, LocalVariable.myItineraryObj2 obj2);
}
