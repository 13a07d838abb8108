/*
 * Asks the user to confirm before removeAllTask runs on the host activity, with the message given
 * as a string resource id in the fragment arguments. The host must be a DownloadAllActivity or the
 * cast throws at click time. No has a null listener, so it only closes the dialog.
 */
package com.pelsara.jyeducation8.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.DownloadAllActivity;

public class RemoveAllDialog extends DialogFragment {

    public RemoveAllDialog() {
    }

    /**
     * Use this factory so the arguments Bundle exists when onCreateDialog reads it.
     */
    public static RemoveAllDialog newInstance(int message) {
        RemoveAllDialog frag = new RemoveAllDialog();
        Bundle args = new Bundle();
        args.putInt("messageId", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int mMessageId = getArguments().getInt("messageId");

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.prompt_loading_title)
                .setMessage(mMessageId)
                .setPositiveButton(R.string.btn_text_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                ((DownloadAllActivity)getActivity()).removeAllTask();
                            }
                        }
                )
                .setNegativeButton(R.string.btn_text_no, null)
                .create();
    }
}
