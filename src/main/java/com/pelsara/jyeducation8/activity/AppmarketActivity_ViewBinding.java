/*
 * Connects AppmarketActivity to its layout. It finds the list and the version text by id under the
 * given root and stores them in the activity's fields. A debouncing listener on the exit view
 * calls click_exit. unbind clears the fields and the listener, and it can be called only once.
 */
package com.pelsara.jyeducation8.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class AppmarketActivity_ViewBinding implements Unbinder {
  private AppmarketActivity target;

  private View exitView;

  public AppmarketActivity_ViewBinding(AppmarketActivity target) {
    // Uses the decor view as root, which needs the content view set beforehand.
    this(target, target.getWindow().getDecorView());
  }

  public AppmarketActivity_ViewBinding(AppmarketActivity target, View source) {
    this.target = target;

    View view;
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
    target.mTV_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTV_version'", TextView.class);
    // The exit view is stored only here, not in the activity, because the activity needs just its
    // click.
    view = Utils.findRequiredView(source, R.id.exit, "method 'click_exit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_exit();
      }
    });
  }

  @Override
  public void unbind() {
    AppmarketActivity target = this.target;
    // Guards against a second unbind after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.mTV_version = null;

    exitView.setOnClickListener(null);
    exitView = null;
  }
}
