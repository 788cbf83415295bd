/*
 * Binds a ConstraintLayout-rooted panel built around a RecyclerView, with title, header and footer
 * text views and two MaterialButtons in a LinearLayoutCompat bar. bind resolves seven children by
 * id in a fixed order and throws a NullPointerException that names the first one absent. Only
 * after all seven are found is the root cast and the private constructor called, so every public
 * field of a returned binding is non-null.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerPanelBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatTextView titleView;

  /**
   * firstButton and secondButton are each looked up from the root, not from buttonBar, so bind
   * does not check that they sit inside the bar.
   */
  public final MaterialButton firstButton;

  public final MaterialButton secondButton;

  public final LinearLayoutCompat buttonBar;

  public final RecyclerView recyclerView;

  public final AppCompatTextView headerText;

  public final AppCompatTextView footerText;

  private RecyclerPanelBinding(ConstraintLayout rootView, AppCompatTextView titleView,
      MaterialButton firstButton, MaterialButton secondButton, LinearLayoutCompat buttonBar,
      RecyclerView recyclerView, AppCompatTextView headerText, AppCompatTextView footerText) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.buttonBar = buttonBar;
    this.recyclerView = recyclerView;
    this.headerText = headerText;
    this.footerText = footerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each id is written to the shared id before its lookup. With the first four found and
   * recyclerView absent, the break leaves id at IdRes.recyclerView, and the header and footer
   * lookups never run.
   */
  @NonNull
  public static RecyclerPanelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.titleView;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = IdRes.firstButton;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = IdRes.secondButton;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = IdRes.buttonBar;
      LinearLayoutCompat buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      id = IdRes.recyclerView;
      // A view under this id that is not a RecyclerView fails here with ClassCastException rather
      // than with the missing-view message.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = IdRes.headerText;
      AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = IdRes.footerText;
      AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast only here, so a root of the wrong type passes all seven lookups before
      // failing with ClassCastException.
      return new RecyclerPanelBinding((ConstraintLayout) rootView, titleView, firstButton,
          secondButton, buttonBar, recyclerView, headerText, footerText);
    }
    // The name comes from the id of the single failed lookup, so one call reports at most one
    // missing view, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
