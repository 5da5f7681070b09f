/*
 * Creates the binding that connects SampleStoryActivity to its views; the returned Unbinder clears
 * those bindings again.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SampleStoryActivity_ViewBinder implements ViewBinder<SampleStoryActivity> {
  @Override
  public Unbinder bind(Finder finder, SampleStoryActivity target, Object source) {
    return new SampleStoryActivity_ViewBinding<>(target, finder, source);
  }
}
