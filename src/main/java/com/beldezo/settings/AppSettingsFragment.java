/*
 * An empty fragment that SettingsActivity's pager shows as the app settings page at index 1.
 */
package com.beldezo.settings;

import android.support.v4.app.Fragment;

public class AppSettingsFragment extends Fragment {

}
