/*
 * Fills a RecorderDownloadAdapter.ViewHolder with the thumbnail, date, progress and cancel views
 * found by id in one item layout, and clears them in unbind, which may run only once per binding.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.widget.ProgressImageView;

public class RecorderDownloadAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecorderDownloadAdapter.ViewHolder holder;

  @UiThread
  public RecorderDownloadAdapter$ViewHolder_ViewBinding(RecorderDownloadAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup throws when the layout lacks the id or holds a view of another type; the quoted
    // string names the field in that error.
    holder.thumbPiv = Utils.findRequiredViewAsType(source, R.id.thumb_piv, "field 'thumbPiv'", ProgressImageView.class);
    holder.dateTv = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'dateTv'", TextView.class);
    holder.progressTv = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'progressTv'", TextView.class);
    holder.cancelTv = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderDownloadAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing holder first makes a repeated unbind fail on the null check above.
    this.holder = null;

    holder.thumbPiv = null;
    holder.dateTv = null;
    holder.progressTv = null;
    holder.cancelTv = null;
  }
}
