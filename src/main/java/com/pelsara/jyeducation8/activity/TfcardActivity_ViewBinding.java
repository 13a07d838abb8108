/*
 * Assigns TfcardActivity's list view from the layout and clears it on unbind, which may run only
 * once.
 */
package com.pelsara.jyeducation8.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class TfcardActivity_ViewBinding implements Unbinder {
    private TfcardActivity target;

    public TfcardActivity_ViewBinding(TfcardActivity target) {
        // Needs the content view already set, since the lookup searches the decor view.
        this(target, target.getWindow().getDecorView());
    }

    public TfcardActivity_ViewBinding(TfcardActivity target, View source) {
        this.target = target;

        target.mLV_names = Utils.findRequiredViewAsType(source, R.id.lv_names, "field 'mLV_names'", ListView.class);
    }

    public void unbind() {
        TfcardActivity boundTarget = target;
        // Calling unbind again throws because target is already null.
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        boundTarget.mLV_names = null;
    }
}
