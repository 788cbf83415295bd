/*
 * Holds typed references to the five required children of a ConstraintLayout-rooted screen that
 * pairs a PatternView with a title, a message text and two MaterialButtons. The static bind looks
 * each child up by id in a fixed order and stops at the first one absent, throwing a
 * NullPointerException that names it. Only when all five are found does it call the private
 * constructor, so every public field of a returned binding is non-null.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetix.sportsdk.login.pattern_login.pattern_view.PatternView;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BriveVikBinding implements ViewBinding {
  /**
   * The view handed to bind, kept after its cast to ConstraintLayout and returned as is by
   * getRoot.
   */
  private final ConstraintLayout rootView;

  public final TextView titleView;

  public final MaterialButton submitButton;

  public final TextView messageView;

  public final PatternView patternView;

  public final MaterialButton cancelButton;

  private BriveVikBinding(ConstraintLayout rootView, TextView titleView,
      MaterialButton submitButton, TextView messageView, PatternView patternView,
      MaterialButton cancelButton) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.submitButton = submitButton;
    this.messageView = messageView;
    this.patternView = patternView;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run titleView, submitButton, messageView, patternView, cancelButton. The root is cast
   * only at the return, so a root of another type passes every lookup and then fails with
   * ClassCastException rather than with the missing-view error.
   */
  @NonNull
  public static BriveVikBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.patternTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = IdRes.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = IdRes.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = IdRes.patternView;
      PatternView patternView = ViewBindings.findChildViewById(rootView, id);
      if (patternView == null) {
        break missingId;
      }

      id = IdRes.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new BriveVikBinding((ConstraintLayout) rootView, titleView, submitButton,
          messageView, patternView, cancelButton);
    }
    // id still holds the value set just before the failed lookup. With titleView and submitButton
    // found but messageView absent, the message names IdRes.messageView as its full resource name
    // in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
