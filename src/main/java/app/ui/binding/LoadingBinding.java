/*
 * Binds a ConstraintLayout-rooted loading screen that holds a Lottie animation, an icon, a message
 * text, a ProgressBar and an overlay view. bind resolves all five by id in that order and throws a
 * NullPointerException that names the first one missing. The root is cast only when the binding is
 * built, after every child is found.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoadingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LottieAnimationView animationView;

  public final AppCompatImageView iconView;

  public final TextView messageView;

  public final ProgressBar progressBar;

  /**
   * Typed as plain View, so any widget with this id is accepted and no narrower type is checked.
   */
  public final View overlayView;

  private LoadingBinding(ConstraintLayout rootView, LottieAnimationView animationView,
      AppCompatImageView iconView, TextView messageView, ProgressBar progressBar,
      View overlayView) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.iconView = iconView;
    this.messageView = messageView;
    this.progressBar = progressBar;
    this.overlayView = overlayView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A child found under the right id but of another type fails with ClassCastException at its
   * assignment, not with the missing-view message. A root that is not a ConstraintLayout fails
   * only at the final cast.
   */
  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = IdRes.iconView;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The text view is found by IdRes.loadingMessageView, not by the IdRes.messageView that
      // other bindings use for a field of the same name.
      id = IdRes.loadingMessageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = IdRes.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = IdRes.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      return new LoadingBinding((ConstraintLayout) rootView, animationView, iconView, messageView,
          progressBar, overlayView);
    }
    // With the animation and icon found and the message text absent, the break leaves id at
    // IdRes.loadingMessageView. The two later lookups never run, so only the first gap is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
