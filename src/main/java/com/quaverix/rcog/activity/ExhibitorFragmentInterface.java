/*
 * Callback through which the exhibitor list reports a selected exhibitor.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface ExhibitorFragmentInterface {
   void submitSelectedExhibitorStatusInterface(LocalVariable.exhibitorObj selectedExhibitor);
}
