/*
 * Callbacks through which AgendaFragment3 receives the agenda or session a user picked and logs it
 * to analytics.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

public interface AgendaFragmentInterface {
    void submitSelectedAgendaStatusInterface(LocalVariable.agendaObj selectedObj);
    void submitSelectedSessionAStatusInterface(LocalVariable.sessionObj selectedObj);
}
