/*
 * Binds a ConstraintLayout-rooted PIN login screen: a title, a subtitle, two MaterialButtons, a
 * content layout and a nested four-cell PIN panel. bind resolves six children by id in order, then
 * hands the panel view to PinEntryBinding.bind so its cells are checked too, and stores that
 * result as pinPanel. The root is cast twice at the end, once for the root and once for
 * footerLayout, so both fields hold the same view.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PinLoginBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView titleView;

  public final MaterialButton actionButton;

  public final ConstraintLayout contentLayout;

  public final TextView subtitleView;

  public final MaterialButton secondaryButton;

  /**
   * A nested binding, not a view; the panel view itself is reached through pinPanel.getRoot().
   */
  public final PinEntryBinding pinPanel;

  public final ConstraintLayout footerLayout;

  private PinLoginBinding(ConstraintLayout rootView, TextView titleView,
      MaterialButton actionButton, ConstraintLayout contentLayout, TextView subtitleView,
      MaterialButton secondaryButton, PinEntryBinding pinPanel, ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.subtitleView = subtitleView;
    this.secondaryButton = secondaryButton;
    this.pinPanel = pinPanel;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A child found under the right id but of another type fails with ClassCastException at its
   * assignment, not with the missing-view message below.
   */
  @NonNull
  public static PinLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.pinTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = IdRes.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = IdRes.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.subtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = IdRes.secondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = IdRes.pinPanel;
      // Fetched as plain View because the type check is left to PinEntryBinding.bind, which casts
      // this view to LinearLayoutCompat.
      View pinPanel = ViewBindings.findChildViewById(rootView, id);
      if (pinPanel == null) {
        break missingId;
      }
      // This call can throw by itself. A missing cell raises a NullPointerException naming the
      // cell's id, not IdRes.pinPanel, and that exception does not pass through the report below.
      PinEntryBinding binding_pinPanel = PinEntryBinding.bind(pinPanel);

      // The footer is the root layout itself.
      ConstraintLayout footerLayout = (ConstraintLayout) rootView;

      return new PinLoginBinding((ConstraintLayout) rootView, titleView, actionButton, contentLayout,
          subtitleView, secondaryButton, binding_pinPanel, footerLayout);
    }
    // With the title, action button and content layout found and subtitleView absent, id holds
    // IdRes.subtitleView. The message ends with that id's full resource name, and the panel is
    // never bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
