/*
 * Callback that the fragment hands to its adapter to report a selected speaker.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface SpeakerFragmentInterface {
    void submitSelectedSpeakerStatusInterface(LocalVariable.speakerObj speakerObj);
}
