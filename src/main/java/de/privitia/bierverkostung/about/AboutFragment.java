/*
 * Shows an about screen whose version field is filled from the installed package's version name.
 * onCreateView inflates the layout and hands it to initVersion, which asks tryToGetVersionName for
 * the text. That method turns a failed lookup into null, and on null the version value and its
 * label are both hidden, so no empty field is shown.
 */
package de.privitia.bierverkostung.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.privitia.bierverkostung.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class AboutFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about, null);
        initVersion(view);
        return view;
    }

    private static void initVersion(@Nonnull final View view) {
        final TextView versionNameView = view.findViewById(R.id.about_version_name);
        final String versionName = tryToGetVersionName(view.getContext());
        // A null here covers both a failed lookup and a package whose manifest sets no version
        // name, because PackageInfo.versionName can itself be null.
        if (versionName != null) {
            versionNameView.setText(versionName);
        } else {
            versionNameView.setVisibility(View.GONE);
            view.findViewById(R.id.about_version_name_label)
                .setVisibility(View.GONE);
        }
    }

    @Nullable
    private static String tryToGetVersionName(@Nonnull final Context context) {
        // The checked lookup failure becomes null, so initVersion needs only one branch for every
        // way the name can be missing.
        try {
            return getVersionName(context);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getVersionName(@Nonnull final Context context)
        throws PackageManager.NameNotFoundException {
        // Flags 0 request only the basic package info, and the package looked up is this app's
        // own, as named by the context.
        return context.getPackageManager()
                      .getPackageInfo(context.getPackageName(), 0)
                      .versionName;
    }

}
