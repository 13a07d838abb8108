/*
 * Asks the user whether to update, showing the installed and the new version names. The yes button
 * builds the APK's URL under NetspeedUtil.downloadUrlBase and passes it with Constant.APK_PATH to
 * Common.callUninstalledApp; the no button only closes. newInstance stores its values in the
 * fragment arguments, and onCreateDialog reads them back from there, so the dialog can be rebuilt
 * when the fragment is recreated.
 */
package com.pelsara.jyeducation8.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.utility.MyUtility;

/**
 * 更新提示Dialog: yes downloads the new version's APK and opens the download list.
 */
public class TipUpdateDialog extends DialogFragment {

    /**
     * The framework recreates fragments through this public empty constructor, which is why the
     * values travel in the arguments bundle.
     */
    public TipUpdateDialog() {
    }

    public static TipUpdateDialog newInstance(int versionCode, String versionName, String apkFileName) {
        TipUpdateDialog frag = new TipUpdateDialog();
        Bundle args = new Bundle();
        args.putInt("versionCode", versionCode);
        args.putString("versionName", versionName);
        args.putString("apkFileName", apkFileName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String versionName = getArguments().getString("versionName");
        // Final so that the click listener can capture it.
        final String apkFileName = getArguments().getString("apkFileName");

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.prompt_loading_title)
                .setMessage("当前版本：" + MyUtility.getVersionName(getActivity()) + "\n最新版本：" + versionName
                        + "\n确定要更新吗？")
                .setPositiveButton(R.string.btn_text_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String url = NetspeedUtil.downloadUrlBase + "data/app/" + apkFileName;
                                Common.callUninstalledApp(getActivity(), Constant.APK_PATH, apkFileName, url);
                            }
                        }
                )
                .setNegativeButton(R.string.btn_text_no, null)
                .create();
    }
}
