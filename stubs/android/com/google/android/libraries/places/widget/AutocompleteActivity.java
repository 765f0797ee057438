// Stand-in for the Places SDK's AutocompleteActivity (not served in a version this build takes):
// only its error result code.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity {

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
}
