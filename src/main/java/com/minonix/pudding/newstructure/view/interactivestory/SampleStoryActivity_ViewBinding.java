/*
 * Wires SampleStoryActivity's annotated fields and click handlers to views found in the given
 * source, and undoes that on unbind. The constructor looks up each required view by id and assigns
 * it to the target's field. For the three clickable views it also keeps a reference and installs a
 * listener that forwards to play, onHttpErrorReload or onBack. unbind nulls the target's fields,
 * removes those listeners and clears its own references, and it can succeed only once.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import jc.sky.R;

public class SampleStoryActivity_ViewBinding<T extends SampleStoryActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener installed on it; httpErrorView and backView serve
   * the same purpose.
   */
  private View playStopView;

  private View httpErrorView;

  private View backView;

  public SampleStoryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // R here is the framework's class, so title resolves against its ids, while the app's views
    // use the fully qualified app R.
    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tvTitleOne = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_title_one, "field 'tvTitleOne'", TextView.class);
    target.tvContentOne = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_content_one, "field 'tvContentOne'", TextView.class);
    target.tvTitleTwo = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_title_two, "field 'tvTitleTwo'", TextView.class);
    target.tvContentTwo = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_content_two, "field 'tvContentTwo'", TextView.class);
    target.ivContent = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.iv_content, "field 'ivContent'", ImageView.class);
    target.tvTime = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_time, "field 'tvTime'", TextView.class);
    // Found untyped first because the same view serves both the field and the click handler;
    // castView then requires it to be an ImageView.
    view = finder.findRequiredView(source, com.minonix.pudding.xiaocan.R.id.iv_play_stop, "field 'ivPlayStop' and method 'play'");
    target.ivPlayStop = finder.castView(view, com.minonix.pudding.xiaocan.R.id.iv_play_stop, "field 'ivPlayStop'", ImageView.class);
    playStopView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's posted
    // reset, so a quick double tap calls play once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
    target.ivStoryContent = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.iv_story_content, "field 'ivStoryContent'", ImageView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvDegree = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.tv_degree, "field 'tvDegree'", TextView.class);
    target.scrollContent = finder.findRequiredViewAsType(source, com.minonix.pudding.xiaocan.R.id.scroll_content, "field 'scrollContent'", ScrollView.class);
    view = finder.findRequiredView(source, com.minonix.pudding.xiaocan.R.id.ll_http_error, "field 'llHttpError' and method 'onHttpErrorReload'");
    target.llHttpError = finder.castView(view, com.minonix.pudding.xiaocan.R.id.ll_http_error, "field 'llHttpError'", LinearLayout.class);
    httpErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHttpErrorReload();
      }
    });
    // The back button has no field on the target, only the onBack handler.
    view = finder.findRequiredView(source, com.minonix.pudding.xiaocan.R.id.butn_left, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.tvTitleOne = null;
    target.tvContentOne = null;
    target.tvTitleTwo = null;
    target.tvContentTwo = null;
    target.ivContent = null;
    target.tvTime = null;
    target.ivPlayStop = null;
    target.ivStoryContent = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvDegree = null;
    target.scrollContent = null;
    target.llHttpError = null;

    // Removing the listeners drops the anonymous classes' hold on the target activity.
    playStopView.setOnClickListener(null);
    playStopView = null;
    httpErrorView.setOnClickListener(null);
    httpErrorView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
