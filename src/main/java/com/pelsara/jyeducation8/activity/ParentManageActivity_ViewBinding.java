/*
 * Wires ParentManageActivity to its layout. The constructor stores the version TextView into the
 * activity and attaches a debounced click listener to the btn_fangchenmi button that calls
 * fangchenmi_set. unbind undoes both and may be called only once.
 */
package com.pelsara.jyeducation8.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class ParentManageActivity_ViewBinding implements Unbinder {
    private ParentManageActivity target;

    private View fangchenmiButton;

    public ParentManageActivity_ViewBinding(ParentManageActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set or the required-view lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public ParentManageActivity_ViewBinding(final ParentManageActivity target, View source) {
        this.target = target;

        target.mTV_version = Utils.findRequiredViewAsType(source, R.id.version, "field 'mTV_version'", TextView.class);//目标对象中的属性赋值
        // The button is located only to attach a click listener, so no field on the activity
        // receives it.
        View button = Utils.findRequiredView(source, R.id.btn_fangchenmi, "method 'fangchenmi_set'");//保存按钮的引用,解绑时用
        fangchenmiButton = button;
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fangchenmi_set();//调用目标对象的方法
            }
        });
    }

    public void unbind() {                  //目标对象的属性赋null,对控件解绑事件监听器
        ParentManageActivity boundTarget = target;
        // A second unbind finds target already null and throws.
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        boundTarget.mTV_version = null;
        // Removing the listener drops the anonymous listener's reference to the activity.
        fangchenmiButton.setOnClickListener(null);
        fangchenmiButton = null;
    }
}
