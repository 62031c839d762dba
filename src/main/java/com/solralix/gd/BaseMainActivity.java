package com.solralix.gd;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;

/**
 * Base of the main app's screens: the main hub, the international boards and the main search.
 */
public class BaseMainActivity extends AnalyticBaseFragmentActivity {
}
