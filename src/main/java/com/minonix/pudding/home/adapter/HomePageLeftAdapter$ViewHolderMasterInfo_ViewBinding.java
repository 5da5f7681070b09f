/*
 * Assigns the seven view fields of a HomePageLeftAdapter.ViewHolderMasterInfo from a row view and
 * clears them again in unbind. The constructor looks up each id through Finder, which throws when
 * a required view is missing or has the wrong type, and the quoted field name appears in that
 * error. unbind nulls every field and then target, so a second call reaches the
 * IllegalStateException.
 */
package com.minonix.pudding.home.adapter;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.minonix.pudding.xiaocan.R;

public class HomePageLeftAdapter$ViewHolderMasterInfo_ViewBinding<T extends HomePageLeftAdapter.ViewHolderMasterInfo> implements Unbinder {
  protected T target;

  public HomePageLeftAdapter$ViewHolderMasterInfo_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    target.imIcon = finder.findRequiredViewAsType(source, R.id.im_icon, "field 'imIcon'", ImageView.class);
    target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.imArrow = finder.findRequiredViewAsType(source, R.id.im_arrow, "field 'imArrow'", ImageView.class);
    target.seekbarVolume = finder.findRequiredViewAsType(source, R.id.seekbar_volume, "field 'seekbarVolume'", SeekBar.class);
    // lineNormal and lineLaster are plain Views, so no class is passed and no cast is checked.
    target.lineNormal = finder.findRequiredView(source, R.id.line_normal, "field 'lineNormal'");
    target.lineLaster = finder.findRequiredView(source, R.id.line_last, "field 'lineLaster'");
    target.imElectricity = finder.findRequiredViewAsType(source, R.id.im_electricity, "field 'imElectricity'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imIcon = null;
    target.tvContent = null;
    target.imArrow = null;
    target.seekbarVolume = null;
    target.lineNormal = null;
    target.lineLaster = null;
    target.imElectricity = null;

    this.target = null;
  }
}
