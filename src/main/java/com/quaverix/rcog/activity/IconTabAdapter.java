package com.quaverix.rcog.activity;

import android.view.View;

/**
 * A pager adapter that draws its own icon tab for each page.
 */
interface IconTabAdapter {
    View getTabView(int position);
}
