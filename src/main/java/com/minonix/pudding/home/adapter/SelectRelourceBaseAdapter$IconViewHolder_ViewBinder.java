/*
 * Creates the ViewBinding that fills an IconViewHolder's view fields from a source view, and
 * returns it as the Unbinder that later clears those fields.
 */
package com.minonix.pudding.home.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectRelourceBaseAdapter$IconViewHolder_ViewBinder implements ViewBinder<SelectRelourceBaseAdapter.IconViewHolder> {
  @Override
  public Unbinder bind(Finder finder, SelectRelourceBaseAdapter.IconViewHolder target,
      Object source) {
    return new SelectRelourceBaseAdapter$IconViewHolder_ViewBinding<>(target, finder, source);
  }
}
