/*
 * Connects DetailsActivity's layout views to its package-private fields and routes clicks on the
 * two buttons to handleButton and clickDelete through debouncing listeners. The view lookup uses
 * the window's decor view, so binding must follow setContentView. unbind clears the fields and
 * listeners and may run only once.
 */
package com.pelsara.jyeducation8.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;

public class DetailsActivity_ViewBinding implements Unbinder {
    private DetailsActivity target;

    /**
     * Kept so unbind can detach the click listeners.
     */
    private View handleView;
    private View deleteView;

    public DetailsActivity_ViewBinding(DetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DetailsActivity_ViewBinding(final DetailsActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has the wrong type, and the message
        // names the field.
        target.m_icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'm_icon'", ImageView.class);
        target.mTv_filesize = Utils.findRequiredViewAsType(source, R.id.filesize, "field 'mTv_filesize'", TextView.class);
        target.mTv_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTv_name'", TextView.class);
        target.mTv_intro = Utils.findRequiredViewAsType(source, R.id.intro, "field 'mTv_intro'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.handle, "field 'mBtn_handle' and method 'handleButton'");
        target.mBtn_handle = Utils.castView(view, R.id.handle, "field 'mBtn_handle'", Button.class);
        handleView = view;
        // The debouncing listener drops further taps until the current click has been handled, so
        // a double tap does not start handleButton twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.delete, "field 'mBtn_delete' and method 'clickDelete'");
        target.mBtn_delete = Utils.castView(view, R.id.delete, "field 'mBtn_delete'", Button.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDelete();
            }
        });

        target.mPB_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPB_loading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DetailsActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_icon = null;
        target.mTv_filesize = null;
        target.mTv_name = null;
        target.mTv_intro = null;
        target.mBtn_handle = null;
        target.mBtn_delete = null;
        target.mPB_loading = null;

        handleView.setOnClickListener(null);
        handleView = null;

        deleteView.setOnClickListener(null);
        deleteView = null;

    }
}
