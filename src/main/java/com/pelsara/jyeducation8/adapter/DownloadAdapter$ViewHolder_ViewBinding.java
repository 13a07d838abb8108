/*
 * Binds one download row's views to a DownloadAdapter.ViewHolder and later releases them. The
 * constructor looks up each required view in the row, assigns the text, progress and button views
 * to the holder's fields, and attaches debounced click listeners that call the holder's start,
 * remove and restart methods. unbind may run once after construction: it clears the holder's
 * fields and detaches the listeners, and a second call throws IllegalStateException.
 */
package com.pelsara.jyeducation8.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.customview.NumberProgressBar;

public class DownloadAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound; it is set to null by unbind, which is how a repeated unbind is detected.
     */
    private DownloadAdapter.ViewHolder target;

    /**
     * Kept only so unbind can remove the click listeners set on these views.
     */
    private View view2131230908;
    private View view2131230872;
    private View view2131230874;

    public DownloadAdapter$ViewHolder_ViewBinding(final DownloadAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.priority = Utils.findRequiredViewAsType(source, R.id.priority, "field 'priority'", TextView.class);
        target.downloadSize = Utils.findRequiredViewAsType(source, R.id.downloadSize, "field 'downloadSize'", TextView.class);
        target.netSpeed = Utils.findRequiredViewAsType(source, R.id.netSpeed, "field 'netSpeed'", TextView.class);
        target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", NumberProgressBar.class);
        // The start view is both the holder's download Button and a click target, so it is looked
        // up once and then cast; a missing view makes the lookup throw.
        view = Utils.findRequiredView(source, R.id.start, "field 'download' and method 'start'");
        target.download = Utils.castView(view, R.id.start, "field 'download'", Button.class);
        view2131230908 = view;
        // Debounced so that rapid repeated taps do not fire start several times in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.start();
            }
        });
        // The remove and restart views are only click targets and are not stored on the holder.
        view = Utils.findRequiredView(source, R.id.remove, "method 'remove'");
        view2131230872 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.remove();
            }
        });
        view = Utils.findRequiredView(source, R.id.restart, "method 'restart'");
        view2131230874 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.restart();
            }
        });
    }

    @Override
    public void unbind() {
        DownloadAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.priority = null;
        target.downloadSize = null;
        target.netSpeed = null;
        target.pbProgress = null;
        target.download = null;

        // Removing the listeners drops the anonymous classes' references to the holder along with
        // the view references.
        view2131230908.setOnClickListener(null);
        view2131230908 = null;
        view2131230872.setOnClickListener(null);
        view2131230872 = null;
        view2131230874.setOnClickListener(null);
        view2131230874 = null;
    }
}
