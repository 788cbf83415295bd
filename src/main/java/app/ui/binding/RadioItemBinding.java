/*
 * Binds a ConstraintLayout-rooted row made of a TextView label and an AppCompatRadioButton. bind
 * finds the label, then the radio button, and throws a NullPointerException that names the first
 * absent id. The root cast happens only once both are found.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RadioItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final AppCompatRadioButton radioButton;

  private RadioItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView labelView,
      @NonNull AppCompatRadioButton radioButton) {
    this.rootView = rootView;
    this.labelView = labelView;
    this.radioButton = radioButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A view found under either id but of another type fails with ClassCastException at its
   * assignment. A root that is not a ConstraintLayout fails only at the return.
   */
  @NonNull
  public static RadioItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = IdRes.radioButton;
      AppCompatRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      return new RadioItemBinding((ConstraintLayout) rootView, labelView, radioButton);
    }
    // If labelView is found and radioButton is absent, id holds IdRes.radioButton, and the message
    // ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
