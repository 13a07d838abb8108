/*
 * Connects MainActivity's layout to its fields and click handlers. The constructor finds the
 * pager, the radio group and the coin TextView with type checks. For each of the five navigation
 * buttons, it finds the view once, casts it into the activity's Button field, keeps it in a
 * private field and installs a debouncing listener that calls the matching click_ method. unbind()
 * nulls every activity field and removes the listeners. Only the first unbind() call succeeds.
 */
package com.pelsara.jyeducation8.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept apart from the activity's fields so unbind() can still remove the listeners after those
   * fields are nulled.
   */
  private View marketButtonView;
  private View downloadManageButtonView;
  private View parentManageButtonView;
  private View getCoinButtonView;
  private View huibenButtonView;

  /**
   * The decor view is the search root, so the ids can be found anywhere in the window.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'mRadioGroup'", RadioGroup.class);
    // findRequiredView throws when the id is missing. The description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_market, "field 'mBtn_market' and method 'click_market'");
    // The same view is checked to be a Button and stored, then used below for the listener.
    target.mBtn_market = Utils.castView(view, R.id.btn_market, "field 'mBtn_market'", Button.class);
    marketButtonView = view;
    // The debouncing listener filters rapid repeat clicks, so a double tap does not open the
    // target screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_market();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_downloadmanage, "field 'mBtn_downloadmanage' and method 'click_downloadManage'");
    target.mBtn_downloadmanage = Utils.castView(view, R.id.btn_downloadmanage, "field 'mBtn_downloadmanage'", Button.class);
    downloadManageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_downloadManage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_parentmanage, "field 'mBtn_parentmanage' and method 'click_parentManage'");
    target.mBtn_parentmanage = Utils.castView(view, R.id.btn_parentmanage, "field 'mBtn_parentmanage'", Button.class);
    parentManageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_parentManage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_getcoin, "field 'mBtn_getcoin' and method 'click_getCoin'");
    target.mBtn_getcoin = Utils.castView(view, R.id.btn_getcoin, "field 'mBtn_getcoin'", Button.class);
    getCoinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_getCoin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_huiben, "field 'mBtn_huiben' and method 'click_huiben'");
    target.mBtn_huiben = Utils.castView(view, R.id.btn_huiben, "field 'mBtn_huiben'", Button.class);
    huibenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click_huiben();
      }
    });
    // Filled with the coin count by MainActivity's user-check runnable.
    target.mTv_coinnum = Utils.findRequiredViewAsType(source, R.id.coinnum, "field 'mTv_coinnum'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Only the first unbind() succeeds, because it nulls target. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, MainActivity code that still touches these fields, such as a background runnable
    // posting coin text, finds null.
    target.mViewPager = null;
    target.mRadioGroup = null;
    target.mBtn_market = null;
    target.mBtn_downloadmanage = null;
    target.mBtn_parentmanage = null;
    target.mBtn_getcoin = null;
    target.mBtn_huiben = null;
    target.mTv_coinnum = null;

    // Removing the listeners drops their references to the activity held by the anonymous listener
    // objects.
    marketButtonView.setOnClickListener(null);
    marketButtonView = null;
    downloadManageButtonView.setOnClickListener(null);
    downloadManageButtonView = null;
    parentManageButtonView.setOnClickListener(null);
    parentManageButtonView = null;
    getCoinButtonView.setOnClickListener(null);
    getCoinButtonView = null;
    huibenButtonView.setOnClickListener(null);
    huibenButtonView = null;
  }
}
