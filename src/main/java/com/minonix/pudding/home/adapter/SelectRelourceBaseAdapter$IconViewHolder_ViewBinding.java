/*
 * Assigns the image, the two texts and the root layout of a
 * SelectRelourceBaseAdapter.IconViewHolder from its item view through Finder, which throws naming
 * the quoted field when an id is missing or has the wrong type. unbind nulls the four fields and
 * target, so a second call throws IllegalStateException.
 */
package com.minonix.pudding.home.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.minonix.pudding.xiaocan.R;

public class SelectRelourceBaseAdapter$IconViewHolder_ViewBinding<T extends SelectRelourceBaseAdapter.IconViewHolder> implements Unbinder {
  protected T target;

  public SelectRelourceBaseAdapter$IconViewHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    target.imIcon = finder.findRequiredViewAsType(source, R.id.im_icon, "field 'imIcon'", ImageView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAllCount = finder.findRequiredViewAsType(source, R.id.tv_all_count, "field 'tvAllCount'", TextView.class);
    target.rl_root = finder.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imIcon = null;
    target.tvTitle = null;
    target.tvAllCount = null;
    target.rl_root = null;

    this.target = null;
  }
}
