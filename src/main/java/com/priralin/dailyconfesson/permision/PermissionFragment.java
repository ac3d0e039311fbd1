/*
 * A dialog that explains the storage permission. Its Okay button dismisses the dialog and, below
 * Android 13, requests both storage permissions when write access is not yet granted. The system's
 * answer arrives in onRequestPermissionsResult, which reports grant or deny to the
 * PermissionListener given to the constructor. On Android 13 and later, the button only dismisses
 * the dialog and no listener method runs.
 */
package com.priralin.dailyconfesson.permision;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.priralin.dailyconfesson.R;
import com.priralin.dailyconfesson.util.Utils;

public class PermissionFragment extends DialogFragment {

    /**
     * Request code sent with requestPermissions; onRequestPermissionsResult does not compare
     * against it.
     */
    final int REQUEST_WRITE_STORAGE = 112;

    PermissionListener permissionListener;

    /**
     * Used when the system recreates the fragment, which leaves the listener null.
     */
    public PermissionFragment(){

    }

    public PermissionFragment(PermissionListener listener){
        permissionListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent window background lets the layout's own background show. The width
            // fills the screen and the height wraps the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_permission, container);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The font is loaded from assets every time the view is created.
        Typeface tfRegular=Typeface.createFromAsset(requireActivity().getAssets(),"fonts/NunitoSemiBold.ttf");
        TextView txtTitle=view.findViewById(R.id.txtTitle);
        TextView txtMessage=view.findViewById(R.id.txtPermissionMessage);
        TextView txtOkay=view.findViewById(R.id.txtOkay);
        txtTitle.setTypeface(tfRegular);
        txtMessage.setTypeface(tfRegular);
        txtOkay.setTypeface(tfRegular);

        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Only the first entry (write) is checked; if it is missing, both permissions
                    // are requested together.
                    if (ContextCompat.checkSelfPermission(requireActivity(), Utils.READ_WRITE_PERMISSION_BELOW_13[0]) != PackageManager.PERMISSION_GRANTED) {
                        // Uses the fragment's own requestPermissions so that the result is
                        // delivered to this fragment's onRequestPermissionsResult.
                        requestPermissions(Utils.READ_WRITE_PERMISSION_BELOW_13, REQUEST_WRITE_STORAGE);
                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recreated by the system through the empty constructor, nobody listens any more.
        if (permissionListener == null) return;

        // Only the first result is read, which belongs to write storage because it comes first in
        // the array. An empty result array, as happens when the request is interrupted, counts as
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionListener.onPermissionGrant();
        } else {

            permissionListener.onPermissionDeny();

        }
    }
}
