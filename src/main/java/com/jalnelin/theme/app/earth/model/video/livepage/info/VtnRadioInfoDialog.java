/*
 * Shows a dialog whose title and description are filled from the fragment arguments "title" and
 * "message", each passed through VtnUtils.formatHTML. onCreateDialog inflates the layout, fills
 * it, then hands the view to an AlertDialog builder that has a single Close button.
 */
package com.jalnelin.theme.app.earth.model.video.livepage.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;

public class VtnRadioInfoDialog extends DialogFragment {
  private View mRootView;

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity(), R.style.VtnAlertDialogTheme);

    // The root view must be inflated before setupVtnLayout runs, because that method returns
    // without doing anything while mRootView is null.
    mRootView =
        requireActivity()
            .getLayoutInflater()
            .inflate(R.layout.vtn_radio_info_dialog, null);

    setupVtnLayout();

    builder
        .setView(mRootView)
        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 // User cancelled the dialog
             }
         });      
    return builder.create();
  }

  private void setupVtnLayout() {
    if(mRootView == null) {
      return;
    }
    Bundle vtnArgs = getArguments();
    // With no arguments, the two text views keep whatever text the layout gives them.
    if (vtnArgs != null) {
      String title =  vtnArgs.getString("title");
      String message =  vtnArgs.getString("message");

      TextView mTitle = (TextView) mRootView.findViewById(R.id.title);
      TextView mDesc = (TextView) mRootView.findViewById(R.id.desc);
      mTitle.setText(VtnUtils.formatHTML(title));
      mDesc.setText(VtnUtils.formatHTML(message));
    }
  }
}
