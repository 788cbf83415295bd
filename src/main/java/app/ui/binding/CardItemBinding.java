/*
 * Binds a ConstraintLayout-rooted card row whose root is also exposed as cardLayout and which must
 * contain a MaterialCardView and a MaterialTextView. bind casts the root first and then looks up
 * the two children, throwing a NullPointerException that names the first missing id. The
 * constructor is private, so bind is the only way to build one.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialTextView contentText;

  private CardItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cardLayout,
      @NonNull MaterialCardView cardView, @NonNull MaterialTextView contentText) {
    this.rootView = rootView;
    // bind passes the cast root in both positions, so cardLayout and getRoot() return the same
    // view.
    this.cardLayout = cardLayout;
    this.cardView = cardView;
    this.contentText = contentText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails at once
      // with ClassCastException and no child is searched.
      ConstraintLayout cardLayout = (ConstraintLayout) rootView;

      id = IdRes.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = IdRes.contentText;
      MaterialTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      return new CardItemBinding((ConstraintLayout) rootView, cardLayout, cardView, contentText);
    }
    // If cardView is found and contentText is absent, id holds IdRes.contentText, and the message
    // ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
