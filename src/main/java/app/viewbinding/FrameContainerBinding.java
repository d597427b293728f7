/*
 * Pairs an outer root FrameLayout with an inner container FrameLayout, both passed in by the
 * caller; getRoot returns the outer one as the binding's view.
 */
package app.viewbinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class FrameContainerBinding implements ViewBinding {
  public final FrameLayout root;

  /**
   * Kept apart from root, and getRoot never returns it.
   */
  public final FrameLayout container;

  public FrameContainerBinding(FrameLayout root, FrameLayout container) {
    this.root = root;
    this.container = container;
  }

  @Override
  public final View getRoot() {
    return root;
  }

}
