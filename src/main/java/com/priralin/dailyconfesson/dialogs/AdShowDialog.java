/*
 * Shows a full-screen loading dialog with a transparent window background while an ad is prepared.
 * Back presses and outside taps cannot dismiss it, so whoever shows it must also dismiss it. Its
 * message text is set in a font loaded from the app's assets.
 */
package com.priralin.dailyconfesson.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priralin.dailyconfesson.R;

import java.util.Objects;

public class AdShowDialog extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();

        // The window exists by onStart. MATCH_PARENT on both axes makes it cover the screen, and
        // the transparent drawable removes the default dialog frame behind the layout.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_ads_show_loading, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the soft keyboard hidden while the dialog is up.
        Objects.requireNonNull(getDialog()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requireActivity throws if the fragment is not attached at this point.
        Typeface typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Righteous_Regular.ttf");

        ((TextView)view.findViewById(R.id.txtAdsMessage)).setTypeface(typeface);

    }
}
