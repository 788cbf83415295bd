/*
 * Binds a long form held in a ScrollView. The form has three MaterialButtons, an image, a progress
 * bar, four nested ConstraintLayout sections, label and error texts, and two TextInputLayout and
 * TextInputEditText pairs with their hint texts. bind checks twenty-one child ids in a fixed
 * order, throws from missing at the first one not found, and only then casts root to ScrollView
 * and builds the binding. There is no inflate method, so the caller inflates the layout and passes
 * its root, which getRoot returns.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollFormBinding implements ViewBinding {

    /**
     * The ScrollView passed to bind; the four ConstraintLayout fields are descendants found by id,
     * not the root.
     */
    private final ScrollView rootView;

    public final MaterialButton firstButton;
    public final FrameLayout frameLayout;
    public final TextInputEditText inputField;
    public final TextInputEditText passwordField;
    public final TextInputLayout inputLayout;
    public final TextInputLayout passwordLayout;
    public final AppCompatTextView hintText;
    public final AppCompatTextView passwordHint;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView labelText;
    public final TextView errorText;
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final MaterialButton secondButton;
    public final MaterialButton thirdButton;
    public final ConstraintLayout topLayout;
    public final ConstraintLayout middleLayout;
    public final ConstraintLayout formLayout;
    public final ConstraintLayout bottomLayout;
    public final View dividerView;

    /**
     * Parameters follow the lookup order in bind, and the call in bind is purely positional.
     * Neighbouring parameters often share a type, so an argument inserted at the wrong position
     * would still compile but land in the wrong field.
     */
    private ScrollFormBinding(
            ScrollView rootView,
            MaterialButton firstButton,
            FrameLayout frameLayout,
            ImageView imageView,
            TextView titleText,
            ProgressBar progressBar,
            ConstraintLayout topLayout,
            MaterialButton secondButton,
            ConstraintLayout middleLayout,
            TextView subtitleText,
            ConstraintLayout bottomLayout,
            View dividerView,
            TextView labelText,
            ConstraintLayout formLayout,
            TextView errorText,
            TextInputEditText inputField,
            TextInputLayout inputLayout,
            AppCompatTextView hintText,
            MaterialButton thirdButton,
            TextInputLayout passwordLayout,
            TextInputEditText passwordField,
            AppCompatTextView passwordHint) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.topLayout = topLayout;
        this.secondButton = secondButton;
        this.middleLayout = middleLayout;
        this.subtitleText = subtitleText;
        this.bottomLayout = bottomLayout;
        this.dividerView = dividerView;
        this.labelText = labelText;
        this.formLayout = formLayout;
        this.errorText = errorText;
        this.inputField = inputField;
        this.inputLayout = inputLayout;
        this.hintText = hintText;
        this.thirdButton = thirdButton;
        this.passwordLayout = passwordLayout;
        this.passwordField = passwordField;
        this.passwordHint = passwordHint;
    }

    /**
     * Each lookup relies on the generic findChildViewById, so the result is cast to the local
     * variable's type on assignment; a view of the wrong class throws ClassCastException on that
     * line. The search covers all descendants of root, so views nested inside topLayout,
     * middleLayout or formLayout are found too. The first view carrying a given id is the one
     * bound.
     */
    public static ScrollFormBinding bind(View root) {

        int id;

        id = IdRes.scrollFirstButton;
        MaterialButton firstButton = ViewBindings.findChildViewById(root, id);
        if (firstButton == null) throw missing(root, id);

        id = IdRes.scrollFrame;
        FrameLayout frameLayout = ViewBindings.findChildViewById(root, id);
        if (frameLayout == null) throw missing(root, id);

        // This is the avatarImage id that FormBinding reads into avatarView; here it fills
        // imageView.
        id = IdRes.avatarImage;
        ImageView imageView = ViewBindings.findChildViewById(root, id);
        if (imageView == null) throw missing(root, id);

        id = IdRes.scrollFormTitle;
        TextView titleText = ViewBindings.findChildViewById(root, id);
        if (titleText == null) throw missing(root, id);

        id = IdRes.scrollProgress;
        ProgressBar progressBar = ViewBindings.findChildViewById(root, id);
        if (progressBar == null) throw missing(root, id);

        id = IdRes.topLayout;
        ConstraintLayout topLayout = ViewBindings.findChildViewById(root, id);
        if (topLayout == null) throw missing(root, id);

        id = IdRes.scrollSecondButton;
        MaterialButton secondButton = ViewBindings.findChildViewById(root, id);
        if (secondButton == null) throw missing(root, id);

        id = IdRes.middleLayout;
        ConstraintLayout middleLayout = ViewBindings.findChildViewById(root, id);
        if (middleLayout == null) throw missing(root, id);

        id = IdRes.scrollSubtitle;
        TextView subtitleText = ViewBindings.findChildViewById(root, id);
        if (subtitleText == null) throw missing(root, id);

        id = IdRes.bottomLayout;
        ConstraintLayout bottomLayout = ViewBindings.findChildViewById(root, id);
        if (bottomLayout == null) throw missing(root, id);

        // dividerView is typed as a plain View, so any View type is accepted under IdRes.divider.
        id = IdRes.divider;
        View dividerView = ViewBindings.findChildViewById(root, id);
        if (dividerView == null) throw missing(root, id);

        id = IdRes.labelText;
        TextView labelText = ViewBindings.findChildViewById(root, id);
        if (labelText == null) throw missing(root, id);

        id = IdRes.formLayout;
        ConstraintLayout formLayout = ViewBindings.findChildViewById(root, id);
        if (formLayout == null) throw missing(root, id);

        id = IdRes.errorText;
        TextView errorText = ViewBindings.findChildViewById(root, id);
        if (errorText == null) throw missing(root, id);

        id = IdRes.inputField;
        TextInputEditText inputField = ViewBindings.findChildViewById(root, id);
        if (inputField == null) throw missing(root, id);

        // FormBinding reads inputLayout and secondInputLayout into nameLayout and emailLayout;
        // here they fill inputLayout and passwordLayout.
        id = IdRes.inputLayout;
        TextInputLayout inputLayout = ViewBindings.findChildViewById(root, id);
        if (inputLayout == null) throw missing(root, id);

        // Both hint views must be AppCompatTextView or a subclass of it, or the assignment cast
        // fails.
        id = IdRes.inputHint;
        AppCompatTextView hintText = ViewBindings.findChildViewById(root, id);
        if (hintText == null) throw missing(root, id);

        id = IdRes.scrollThirdButton;
        MaterialButton thirdButton = ViewBindings.findChildViewById(root, id);
        if (thirdButton == null) throw missing(root, id);

        id = IdRes.secondInputLayout;
        TextInputLayout passwordLayout = ViewBindings.findChildViewById(root, id);
        if (passwordLayout == null) throw missing(root, id);

        id = IdRes.passwordField;
        TextInputEditText passwordField = ViewBindings.findChildViewById(root, id);
        if (passwordField == null) throw missing(root, id);

        id = IdRes.passwordHint;
        AppCompatTextView passwordHint = ViewBindings.findChildViewById(root, id);
        if (passwordHint == null) throw missing(root, id);

        // Reached only when all twenty-one lookups succeed; the ScrollView cast of root is the
        // last check.
        return new ScrollFormBinding(
                (ScrollView) root,
                firstButton,
                frameLayout,
                imageView,
                titleText,
                progressBar,
                topLayout,
                secondButton,
                middleLayout,
                subtitleText,
                bottomLayout,
                dividerView,
                labelText,
                formLayout,
                errorText,
                inputField,
                inputLayout,
                hintText,
                thirdButton,
                passwordLayout,
                passwordField,
                passwordHint);
    }

    // Builds the exception thrown when a required child view is absent.
    private static NullPointerException missing(View root, int id) {
        // An id missing from the resource table makes getResourceName throw
        // Resources.NotFoundException, which then replaces the intended NullPointerException.
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
