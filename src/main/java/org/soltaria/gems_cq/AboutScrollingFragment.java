/*
 * Shows a dialog fragment whose about_text view is filled, through the about_text format string,
 * with the app name and the build's version name.
 */
package org.soltaria.gems_cq;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * About dialog shown by HauptActivity's about button: the app's name and version.
 */
public class AboutScrollingFragment extends DialogFragment {

    public AboutScrollingFragment() {
        // Passing the layout id lets the Fragment base class inflate the view itself, so
        // onViewCreated only has to fill in the text.
        super(R.layout.fragment_about_scrolling);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView about_text = view.findViewById(R.id.about_text);
        about_text.setText(getString(R.string.about_text, getString(R.string.app_name), BuildConfig.VERSION_NAME));
    }
}
