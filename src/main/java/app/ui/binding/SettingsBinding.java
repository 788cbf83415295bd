/*
 * Binds a ConstraintLayout-rooted settings screen of 23 required children: layouts, icons, a
 * switch, seven labels, a divider, a separator, a Toolbar and title texts. inflate builds the
 * layout from LayoutRes.settingsLayout and passes it to bind. bind resolves each child by id in
 * declaration order and throws a NullPointerException that names the first one missing. The
 * constructor also fills five alias fields that point at views already held by other fields, so
 * either name reaches the same object.
 */
package app.ui.binding;

import app.res.IdRes;
import app.res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to ConstraintLayout only after all 23 lookups succeed, and
   * returned as is by getRoot.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout headerLayout;

  public final ConstraintLayout contentLayout;

  public final FrameLayout frameContainer;

  /**
   * An AppCompatImageView, unlike firstIcon and secondIcon, which are plain ImageView; a view
   * under this id must match the narrower type.
   */
  public final AppCompatImageView avatarImage;

  public final ConstraintLayout profileLayout;

  public final ImageView firstIcon;

  public final ImageView secondIcon;

  public final LinearLayout optionsLayout;

  public final ConstraintLayout switchLayout;

  /**
   * A SwitchMaterial from the Material library; a plain platform Switch under this id would fail
   * the assignment with ClassCastException.
   */
  public final SwitchMaterial toggleSwitch;

  public final View dividerView;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  public final TextView labelFour;

  public final TextView labelFive;

  public final TextView labelSix;

  public final TextView labelSeven;

  public final View separatorView;

  /**
   * The platform android.widget.Toolbar; a view of any other toolbar class under this id fails
   * bind with ClassCastException.
   */
  public final Toolbar toolbar;

  public final TextView titleView;

  public final TextView subtitleView;

  public final ConstraintLayout footerLayout;

  // The names SettingsFragment reads for the login-method row, the first section header, the
  // first separator, the push row and the close frame.
  public final ConstraintLayout currentLoginMethodView;

  public final TextView settingsHeaderOne;

  public final View settingsSeparatorOne;

  public final ConstraintLayout notificationRow;

  /**
   * A FrameLayout, since it is the frameContainer view; a click handler for closing goes on that
   * container.
   */
  public final FrameLayout closeButton;

  private SettingsBinding(ConstraintLayout rootView, ConstraintLayout headerLayout,
      ConstraintLayout contentLayout, FrameLayout frameContainer, AppCompatImageView avatarImage,
      ConstraintLayout profileLayout, ImageView firstIcon, ImageView secondIcon,
      LinearLayout optionsLayout, ConstraintLayout switchLayout, SwitchMaterial toggleSwitch,
      View dividerView, TextView labelOne, TextView labelTwo, TextView labelThree,
      TextView labelFour, TextView labelFive, TextView labelSix, TextView labelSeven,
      View separatorView, Toolbar toolbar, TextView titleView, TextView subtitleView,
      ConstraintLayout footerLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
    this.frameContainer = frameContainer;
    this.avatarImage = avatarImage;
    this.profileLayout = profileLayout;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.optionsLayout = optionsLayout;
    this.switchLayout = switchLayout;
    this.toggleSwitch = toggleSwitch;
    this.dividerView = dividerView;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.separatorView = separatorView;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.footerLayout = footerLayout;
    // Each alias takes an argument also stored above: currentLoginMethodView is profileLayout,
    // settingsHeaderOne is labelFive, settingsSeparatorOne is separatorView, notificationRow is
    // switchLayout and closeButton is frameContainer. A listener or visibility change made through
    // one name shows under the other.
    this.currentLoginMethodView = profileLayout;
    this.settingsHeaderOne = labelFive;
    this.settingsSeparatorOne = separatorView;
    this.notificationRow = switchLayout;
    this.closeButton = frameContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates with attach set to false, then adds the root by hand when attachToParent is
   * true; passing parent to inflate still lets it build layout params for the root. parent may be
   * null only when attachToParent is false, because addView is called on it otherwise.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.settingsLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a child is missing, the root has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * A child found under the right id but of another type fails with ClassCastException at its
   * assignment, not with the missing-view message. The lookups run in field order, headerLayout
   * first and footerLayout last.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = IdRes.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // contentLayout, titleView and subtitleView are found by settings-prefixed ids, not by the
      // plain ids that other bindings use for fields of these names.
      id = IdRes.settingsContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = IdRes.avatarImage;
      AppCompatImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = IdRes.profileLayout;
      ConstraintLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = IdRes.firstIcon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = IdRes.secondIcon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = IdRes.optionsLayout;
      LinearLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = IdRes.switchLayout;
      ConstraintLayout switchLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchLayout == null) {
        break missingId;
      }

      id = IdRes.toggleSwitch;
      SwitchMaterial toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = IdRes.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = IdRes.labelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = IdRes.labelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = IdRes.labelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = IdRes.labelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      // The view found here also becomes settingsHeaderOne, so removing this id from the layout
      // breaks both fields at once.
      id = IdRes.labelFive;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = IdRes.labelSix;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = IdRes.labelSeven;
      TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = IdRes.separatorView;
      // The view found here also becomes settingsSeparatorOne; it is a distinct lookup from
      // dividerView, so the two must be separate views with separate ids.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = IdRes.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = IdRes.settingsTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = IdRes.settingsSubtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = IdRes.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The cast runs only here, so a root that is not a ConstraintLayout passes all 23 lookups
      // and then fails with ClassCastException.
      return new SettingsBinding((ConstraintLayout) rootView, headerLayout, contentLayout,
          frameContainer, avatarImage, profileLayout, firstIcon, secondIcon, optionsLayout,
          switchLayout, toggleSwitch, dividerView, labelOne, labelTwo, labelThree, labelFour,
          labelFive, labelSix, labelSeven, separatorView, toolbar, titleView, subtitleView,
          footerLayout);
    }
    // With the first 22 children found and footerLayout absent, id holds IdRes.footerLayout, and
    // the message ends with that id's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
