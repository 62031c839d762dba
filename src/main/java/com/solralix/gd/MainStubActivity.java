package com.solralix.gd;

/**
 * The main app's fragment host: the same as StubActivity.
 */
public class MainStubActivity extends StubActivity {
}
