/*
 * Binds six RelativeLayout rows and one TextView from a source view into fields of a
 * MyAccountActivity target, and sends every row click to the target's single onClick method. The
 * constructor looks up each view by id through the Finder, casts it and stores it in the target,
 * keeps the row views in private fields, and attaches a DebouncingOnClickListener to each row.
 * unbind reverses this: it nulls the target's fields, detaches the row listeners and drops every
 * reference. It works only once, because the second call finds target already null and throws.
 */
package com.minonix.pudding.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.minonix.pudding.xiaocan.R;

public class MyAccountActivity_ViewBinding<T extends MyAccountActivity> implements Unbinder {
  /**
   * Held until unbind; a null value here is what marks the binding as already cleared.
   */
  protected T target;

  /**
   * The row views are kept separately from the target's fields so unbind can still reach them to
   * remove their listeners after those fields are nulled.
   */
  private View viewLlPersonal;

  private View viewLlClearCache;

  private View viewLlUse;

  private View viewLlAdvice;

  private View viewLlAboutApp;

  private View viewLlLoginOut;

  public MyAccountActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names the field and method that need this id, and the Finder uses it
    // when it reports a lookup or cast problem.
    view = finder.findRequiredView(source, R.id.ll_personal, "field 'llPersonal' and method 'onClick'");
    target.llPersonal = finder.castView(view, R.id.ll_personal, "field 'llPersonal'", RelativeLayout.class);
    viewLlPersonal = view;
    // All six rows forward to the same target.onClick, so that method gets the clicked view as its
    // only way to tell the rows apart; the debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_clear_cache, "field 'llClearCache' and method 'onClick'");
    target.llClearCache = finder.castView(view, R.id.ll_clear_cache, "field 'llClearCache'", RelativeLayout.class);
    viewLlClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_use, "field 'llUse' and method 'onClick'");
    target.llUse = finder.castView(view, R.id.ll_use, "field 'llUse'", RelativeLayout.class);
    viewLlUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_advice, "field 'llAdvice' and method 'onClick'");
    target.llAdvice = finder.castView(view, R.id.ll_advice, "field 'llAdvice'", RelativeLayout.class);
    viewLlAdvice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_about_app, "field 'llAboutApp' and method 'onClick'");
    target.llAboutApp = finder.castView(view, R.id.ll_about_app, "field 'llAboutApp'", RelativeLayout.class);
    viewLlAboutApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_login_out, "field 'llLoginOut' and method 'onClick'");
    target.llLoginOut = finder.castView(view, R.id.ll_login_out, "field 'llLoginOut'", RelativeLayout.class);
    viewLlLoginOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvCache gets no click listener, so it needs no saved view field and unbind only has to null
    // it.
    target.tvCache = finder.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently passing, since this.target was nulled by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llPersonal = null;
    target.llClearCache = null;
    target.llUse = null;
    target.llAdvice = null;
    target.llAboutApp = null;
    target.llLoginOut = null;
    target.tvCache = null;

    // Each anonymous listener captures the final target, so removing it keeps views that outlive
    // the binding from holding the activity.
    viewLlPersonal.setOnClickListener(null);
    viewLlPersonal = null;
    viewLlClearCache.setOnClickListener(null);
    viewLlClearCache = null;
    viewLlUse.setOnClickListener(null);
    viewLlUse = null;
    viewLlAdvice.setOnClickListener(null);
    viewLlAdvice = null;
    viewLlAboutApp.setOnClickListener(null);
    viewLlAboutApp = null;
    viewLlLoginOut.setOnClickListener(null);
    viewLlLoginOut = null;

    // Cleared last, which arms the guard above against repeat calls.
    this.target = null;
  }
}
