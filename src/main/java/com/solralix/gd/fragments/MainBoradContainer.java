/*
 * Declares an empty support-library Fragment with no fields, views or behavior.
 */
package com.solralix.gd.fragments;

import android.support.v4.app.Fragment;

public class MainBoradContainer extends Fragment{
}
