/*
 * Creates the ViewBinding that fills a ViewHolderMasterInfo's view fields from a source view, and
 * returns it as the Unbinder that later clears those fields.
 */
package com.minonix.pudding.home.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomePageLeftAdapter$ViewHolderMasterInfo_ViewBinder implements ViewBinder<HomePageLeftAdapter.ViewHolderMasterInfo> {
  @Override
  public Unbinder bind(Finder finder, HomePageLeftAdapter.ViewHolderMasterInfo target, Object source) {
    return new HomePageLeftAdapter$ViewHolderMasterInfo_ViewBinding<>(target, finder, source);
  }
}
