/*
 * Declares one callback that receives a LocalVariable.AbstractObj.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface AbstractFragmentInterface {
    void submitSelectedAbstractStatusInterface(LocalVariable.AbstractObj coreDetailObj);
}
