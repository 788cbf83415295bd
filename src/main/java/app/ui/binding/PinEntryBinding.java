/*
 * Binds a row of four PinEntryView cells under a LinearLayoutCompat root, which is also exposed as
 * pinRow. bind looks up pinOne and pinTwo, then casts the root, then looks up pinThree and
 * pinFour. The first absent cell ends it with a NullPointerException that names that id.
 * PinLoginBinding calls this bind on its nested panel, so a failure here surfaces through that
 * bind as well.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.zennetix.sportsdk.utils.PinEntryView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PinEntryBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final PinEntryView pinOne;

  public final PinEntryView pinTwo;

  /**
   * The same object as rootView, because bind passes the cast root as both the root and the row.
   */
  public final LinearLayoutCompat pinRow;

  public final PinEntryView pinThree;

  public final PinEntryView pinFour;

  private PinEntryBinding(LinearLayoutCompat rootView, PinEntryView pinOne, PinEntryView pinTwo,
      LinearLayoutCompat pinRow, PinEntryView pinThree, PinEntryView pinFour) {
    this.rootView = rootView;
    this.pinOne = pinOne;
    this.pinTwo = pinTwo;
    this.pinRow = pinRow;
    this.pinThree = pinThree;
    this.pinFour = pinFour;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PinEntryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.pinOne;
      PinEntryView pinOne = ViewBindings.findChildViewById(rootView, id);
      if (pinOne == null) {
        break missingId;
      }

      id = IdRes.pinTwo;
      PinEntryView pinTwo = ViewBindings.findChildViewById(rootView, id);
      if (pinTwo == null) {
        break missingId;
      }

      // Because the cast comes after the first two lookups, a root of the wrong type with pinOne
      // or pinTwo missing reports the missing id. Otherwise it throws ClassCastException here,
      // before pinThree is searched.
      LinearLayoutCompat pinRow = (LinearLayoutCompat) rootView;

      id = IdRes.pinThree;
      PinEntryView pinThree = ViewBindings.findChildViewById(rootView, id);
      if (pinThree == null) {
        break missingId;
      }

      id = IdRes.pinFour;
      PinEntryView pinFour = ViewBindings.findChildViewById(rootView, id);
      if (pinFour == null) {
        break missingId;
      }

      return new PinEntryBinding(pinRow, pinOne, pinTwo, pinRow, pinThree, pinFour);
    }
    // With pinOne, pinTwo and pinThree found and pinFour absent, id holds IdRes.pinFour, and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
