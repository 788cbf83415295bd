/*
 * Binds a form screen whose root is a ConstraintLayout. bind takes an already inflated view tree,
 * looks up fifteen required children by resource id, and hands them to the private constructor,
 * which stores them in public final fields. Each lookup is checked at once, so the first absent id
 * stops binding with the NullPointerException built by missing, and no partly filled binding is
 * returned. There is no inflate method, so callers inflate the layout themselves and pass its
 * root, which getRoot later returns.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormBinding implements ViewBinding {

    /**
     * Kept private and reached only through getRoot; it is the view passed to bind, not a child
     * found by id.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout contentLayout;
    public final AppCompatImageView iconView;
    public final ImageView avatarView;
    public final TextInputEditText emailField;
    public final TextInputEditText nameField;
    public final TextInputLayout nameLayout;
    public final TextInputLayout emailLayout;
    public final AppCompatTextView nameError;
    public final AppCompatTextView emailError;
    public final TextView titleText;
    public final TextView subtitleText;
    public final Toolbar toolbar;
    public final ProgressBar progressBar;
    public final MaterialButton actionButton;
    public final FrameLayout frameLayout;

    /**
     * Parameter order follows the lookup order in bind, not the field declaration order, so a new
     * view must be added at the matching position in both this list and the call at the end of
     * bind.
     */
    private FormBinding(
            ConstraintLayout rootView,
            ConstraintLayout contentLayout,
            TextView titleText,
            TextView subtitleText,
            FrameLayout frameLayout,
            AppCompatImageView iconView,
            TextInputEditText nameField,
            TextInputEditText emailField,
            MaterialButton actionButton,
            ImageView avatarView,
            TextInputLayout nameLayout,
            AppCompatTextView nameError,
            ProgressBar progressBar,
            Toolbar toolbar,
            TextInputLayout emailLayout,
            AppCompatTextView emailError) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.frameLayout = frameLayout;
        this.iconView = iconView;
        this.nameField = nameField;
        this.emailField = emailField;
        this.avatarView = avatarView;
        this.nameLayout = nameLayout;
        this.nameError = nameError;
        this.actionButton = actionButton;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.emailLayout = emailLayout;
        this.emailError = emailError;
    }

    /**
     * Requires root to be a ConstraintLayout whose descendants carry every id below.
     * ViewBindings.findChildViewById searches the children of root, not root itself. Because that
     * method is generic, each assignment casts the found view to the local variable's type, so a
     * view of the wrong class fails with ClassCastException on that line rather than with the
     * missing-view error.
     */
    public static FormBinding bind(View root) {

        // One variable is reused for every lookup, so the value passed to findChildViewById is the
        // same value reported by missing.
        int id;

        id = IdRes.formContent;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(root, id);
        if (contentLayout == null) throw missing(root, id);

        id = IdRes.formTitle;
        TextView titleText = ViewBindings.findChildViewById(root, id);
        if (titleText == null) throw missing(root, id);

        id = IdRes.formSubtitle;
        TextView subtitleText = ViewBindings.findChildViewById(root, id);
        if (subtitleText == null) throw missing(root, id);

        id = IdRes.formFrame;
        FrameLayout frameLayout = ViewBindings.findChildViewById(root, id);
        if (frameLayout == null) throw missing(root, id);

        id = IdRes.formIcon;
        AppCompatImageView iconView = ViewBindings.findChildViewById(root, id);
        if (iconView == null) throw missing(root, id);

        id = IdRes.nameField;
        TextInputEditText nameField = ViewBindings.findChildViewById(root, id);
        if (nameField == null) throw missing(root, id);

        id = IdRes.emailField;
        TextInputEditText emailField = ViewBindings.findChildViewById(root, id);
        if (emailField == null) throw missing(root, id);

        id = IdRes.formActionButton;
        MaterialButton actionButton = ViewBindings.findChildViewById(root, id);
        if (actionButton == null) throw missing(root, id);

        id = IdRes.avatarImage;
        ImageView avatarView = ViewBindings.findChildViewById(root, id);
        if (avatarView == null) throw missing(root, id);

        // The inputLayout id fills nameLayout, and secondInputLayout further down fills
        // emailLayout.
        id = IdRes.inputLayout;
        TextInputLayout nameLayout = ViewBindings.findChildViewById(root, id);
        if (nameLayout == null) throw missing(root, id);

        id = IdRes.nameError;
        AppCompatTextView nameError = ViewBindings.findChildViewById(root, id);
        if (nameError == null) throw missing(root, id);

        id = IdRes.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(root, id);
        if (progressBar == null) throw missing(root, id);

        // This lookup expects the platform android.widget.Toolbar, not the AppCompat one.
        id = IdRes.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(root, id);
        if (toolbar == null) throw missing(root, id);

        id = IdRes.secondInputLayout;
        TextInputLayout emailLayout = ViewBindings.findChildViewById(root, id);
        if (emailLayout == null) throw missing(root, id);

        id = IdRes.emailError;
        AppCompatTextView emailError = ViewBindings.findChildViewById(root, id);
        if (emailError == null) throw missing(root, id);

        // The root cast runs only after all fifteen lookups succeed, so a root of another class
        // fails here with ClassCastException even when every child exists.
        return new FormBinding(
                (ConstraintLayout) root,
                contentLayout,
                titleText,
                subtitleText,
                frameLayout,
                iconView,
                nameField,
                emailField,
                actionButton,
                avatarView,
                nameLayout,
                nameError,
                progressBar,
                toolbar,
                emailLayout,
                emailError);
    }

    // Builds the exception thrown when a required child view is absent.
    private static NullPointerException missing(View root, int id) {
        // getResourceName turns the numeric id into its package:type/name form for the message; an
        // id unknown to these resources makes it throw Resources.NotFoundException instead.
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns the exact root passed to bind, narrowed to ConstraintLayout by the covariant return
     * type.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
