/*
 * Connects two share buttons in GetCoinActivity's layout to the activity's wechat_share_fc and
 * wechat_share_f methods, and disconnects them again. The constructor finds each required view by
 * id, keeps it in a field and gives it a debouncing click listener that calls the matching method.
 * unbind() removes both listeners.
 */
package com.pelsara.jyeducation8.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class GetCoinActivity_ViewBinding implements Unbinder {
  private GetCoinActivity target;

  /**
   * These views are kept only so unbind() can remove their listeners. The activity has no fields
   * for them.
   */
  private View wechatShareFcView;
  private View wechatShareFView;

  public GetCoinActivity_ViewBinding(GetCoinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GetCoinActivity_ViewBinding(final GetCoinActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_wechat_share_fc, "method 'wechat_share_fc'");
    wechatShareFcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wechat_share_fc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wechat_share_f, "method 'wechat_share_f'");
    wechatShareFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wechat_share_f();
      }
    });
  }

  @Override
  public void unbind() {
    GetCoinActivity target = this.target;
    // Only the first unbind() succeeds, because it nulls target. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    wechatShareFcView.setOnClickListener(null);
    wechatShareFcView = null;
    wechatShareFView.setOnClickListener(null);
    wechatShareFView = null;
  }
}
