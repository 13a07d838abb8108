/*
 * Binds the rv_huiben view, checked to be a RecyclerView, into HuibenActivity.mRecyclerView and
 * clears that field on unbind. The one-argument constructor searches the window's decor view. A
 * second unbind() throws.
 */
package com.pelsara.jyeducation8.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class HuibenActivity_ViewBinding implements Unbinder {
  private HuibenActivity target;

  public HuibenActivity_ViewBinding(HuibenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HuibenActivity_ViewBinding(HuibenActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_huiben, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HuibenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
