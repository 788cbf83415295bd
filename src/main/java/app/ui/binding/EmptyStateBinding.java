/*
 * Wraps a FrameLayout root, exposed both as the root and as frameLayout, plus one required
 * TextView found by IdRes.emptyMessageView. bind casts the root before the lookup, so a root of
 * the wrong type fails with ClassCastException. An absent text view fails with a
 * NullPointerException that names that id.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView messageView;

  private EmptyStateBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull TextView messageView) {
    this.rootView = rootView;
    // The same object as rootView, since bind passes its single cast result twice.
    this.frameLayout = frameLayout;
    this.messageView = messageView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = IdRes.emptyMessageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      return new EmptyStateBinding((FrameLayout) rootView, frameLayout, messageView);
    }
    // Only one lookup can fail here, so when this line runs, id is always IdRes.emptyMessageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
