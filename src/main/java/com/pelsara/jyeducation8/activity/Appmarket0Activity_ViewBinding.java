/*
 * Connects Appmarket0Activity to its layout. It finds the two buttons and the list by id under the
 * given root and stores them in the activity's package-visible fields. Clicks on the buttons go to
 * click_app and click_huiben through debouncing listeners. unbind clears those fields and
 * listeners, and it can be called only once.
 */
package com.pelsara.jyeducation8.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class Appmarket0Activity_ViewBinding implements Unbinder {
  private Appmarket0Activity target;

  private View btnAppView;
  private View btnHuibenView;

  public Appmarket0Activity_ViewBinding(Appmarket0Activity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public Appmarket0Activity_ViewBinding(Appmarket0Activity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView looks up the view by id; the description string names the field and method that need
    // it.
    view = Utils.findRequiredView(source, R.id.btn_app, "field 'mBtn_app' and method 'click_app'");
    target.mBtn_app = Utils.castView(view, R.id.btn_app, "field 'mBtn_app'", Button.class);
    // Kept so that unbind can detach the click listener.
    btnAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_app();
      }
    });
    // The same pattern as the app button: look up, cast, keep the view and route clicks to
    // click_huiben.
    view = Utils.findRequiredView(source, R.id.btn_huiben, "field 'mBtn_huiben' and method 'click_huiben'");
    target.mBtn_huiben = Utils.castView(view, R.id.btn_huiben, "field 'mBtn_huiben'", Button.class);
    btnHuibenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_huiben();
      }
    });
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
  }

  @Override
  public void unbind() {
    Appmarket0Activity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtn_app = null;
    target.mBtn_huiben = null;
    target.mListview = null;

    btnAppView.setOnClickListener(null);
    btnAppView = null;
    btnHuibenView.setOnClickListener(null);
    btnHuibenView = null;
  }
}
