/*
 * Asks whether to get an app installer. On yes, it either installs a copy already saved locally or
 * starts a background download and opens the download list screen. Screen size is read in onCreate
 * and used in onStart to size the window to a fixed fraction of the screen. Both buttons dismiss
 * the dialog after their action.
 */
package com.pelsara.jyeducation8.dialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.DownloadAllActivity;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;

/**
 *
 * 弹出对话框：确认是否要下载并安装应用。
 */
public class DownloadTipDialog2 extends DialogFragment implements View.OnClickListener{

	/**
	 * Screen size in pixels, read in onCreate and used by resizeDialogFragment in onStart.
	 */
	private int mScrWidth;
	private int mScrHeight;

	public DownloadTipDialog2() {
	}

	/**
	 * 创建并显示DialogFragment
	 */
	public static void show(FragmentActivity activity) {
		DownloadTipDialog2 downloadTipDialog = new DownloadTipDialog2();
		// Uses the platform FragmentManager to match the android.app DialogFragment base, though
		// the activity type is the support FragmentActivity.
		FragmentManager fragmentManager = activity.getFragmentManager();
		downloadTipDialog.show(fragmentManager, "DownloadTipDialog2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = MyUtility.getDisplayMetrics(this.getActivity());
		mScrHeight = displayMetrics.heightPixels;
		mScrWidth = displayMetrics.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_downloadtip, container,
				false);
		Button yesBtn = (Button) view.findViewById(R.id.btn_yes);
		Button noBtn = (Button) view.findViewById(R.id.btn_no);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sizing happens here because the dialog window exists by onStart.
		resizeDialogFragment();
	}

	//动态设置DialogFragment的大小
	private void resizeDialogFragment() {
		if( getDialog() == null ) {
			return;
		}
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		// For example, on a 1280 by 800 screen the window becomes 557 by 239 pixels, with
		// fractions truncated.
		lp.width = (int)(mScrWidth * 0.4354F);
		lp.height = (int)(mScrHeight * 0.2990F);
		if( window != null ) {
			window.setLayout(lp.width, lp.height);
		}
	}

	@Override
	public void onClick(View v) {
		// Yes starts the install or download and no does nothing more, and both reach dismiss. Any
		// other id returns early and leaves the dialog open.
		switch (v.getId()) {
		case R.id.btn_yes:
            callResDownload();
			break;
		case R.id.btn_no:
			break;
		default:
			return;
		}
		dismiss();
	}

	/**
	 * 调用下载类
	 */
	private void callResDownload() {
		readyDownloadApp();
	}

	/**
	 * 1、检查本地是否存在应用安装包；
	 * 2、存在，则安装；否则，下载
	 */
	private void readyDownloadApp() {
		String savePath=Constant.APK_PATH + "xiaoxuetongbudiandu.apk";
		File file = new File(savePath);
		// Installs only when the file exists and passes checkApkFile; otherwise the file is
		// downloaded again into Constant.APK_PATH.
		if(file.exists() && MyUtility.checkApkFile(getActivity(), savePath)){
			MyUtility.openApkFile(getActivity(), file);
		}else{
			String url = NetspeedUtil.downloadUrlBase + "data/app/xiaoxuetongbudiandu.apk";
			try {
				ApkModel model =new ApkModel("小全",url,Constant.APK_PATH);
				createDownload(getActivity(), model);
				startActivity(new Intent(getActivity(), DownloadAllActivity.class));
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception e) {
				// A failure while creating the task or opening the download screen is only
				// printed, and the dialog still closes.
				e.printStackTrace();
			}
		}
	}

	//创建下载任务并启动
	private static void createDownload(Context context, ApkModel model) {
		// The URL is both the OkDownload task tag and part of the listener tag.
		GetRequest<File> request = OkGo.<File>get(model.url);
		// setFolder changes the shared OkDownload instance, so the folder also applies to later
		// tasks.
		if (model.folder != null) OkDownload.getInstance().setFolder(model.folder);
		// save() stores the task before start() runs it, and progress is reported to
		// LogDownloadListener.
		OkDownload.request(model.url, request)
				.priority(model.priority)
				.extra1(model)
				.save()
				.register(new LogDownloadListener(context, "ListenerTag-" + model.url))
				.start();
	}
}
