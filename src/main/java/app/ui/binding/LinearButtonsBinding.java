/*
 * Inflates and binds a layout whose root is a LinearLayout holding an image, a text, three
 * MaterialButtons, a progress bar and a status text. inflate builds the tree from
 * LayoutRes.linearButtons and hands it to bind. bind checks the seven children one at a time and
 * throws from missing at the first absent id. The found views end up in public final fields, and
 * getRoot returns the root.
 */
package app.ui.binding;

import app.res.IdRes;
import app.res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearButtonsBinding implements ViewBinding {

    /**
     * Typed LinearLayout, so bind requires a LinearLayout root; getRoot returns it with that type.
     */
    private final LinearLayout rootView;

    public final ImageView imageView;
    public final TextView textView;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final MaterialButton tertiaryButton;
    public final ProgressBar progressBar;
    public final TextView statusText;

    private LinearButtonsBinding(
            LinearLayout rootView,
            MaterialButton primaryButton,
            ImageView imageView,
            TextView textView,
            MaterialButton secondaryButton,
            MaterialButton tertiaryButton,
            ProgressBar progressBar,
            TextView statusText) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.imageView = imageView;
        this.textView = textView;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }

    /**
     * Shortcut with a null parent and attachToParent false; the caller attaches the returned root.
     */
    public static LinearButtonsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LinearButtonsBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {

        // Passing false here and calling addView below keeps inflating and attaching as two steps.
        // That way bind always gets the inflated layout's own root; if inflate were asked to
        // attach, it would return the parent instead.
        View root = inflater.inflate(
                LayoutRes.linearButtons,
                parent,
                false);

        // Requires a non-null parent when true.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public static LinearButtonsBinding bind(View root) {

        int id;

        id = IdRes.primaryButton;
        MaterialButton primaryButton = (MaterialButton) ViewBindings.findChildViewById(root, id);
        if (primaryButton == null) throw missing(root, id);

        id = IdRes.buttonsImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, id);
        if (imageView == null) throw missing(root, id);

        id = IdRes.buttonsText;
        TextView textView = (TextView) ViewBindings.findChildViewById(root, id);
        if (textView == null) throw missing(root, id);

        id = IdRes.secondaryButton;
        MaterialButton secondaryButton = (MaterialButton) ViewBindings.findChildViewById(root, id);
        if (secondaryButton == null) throw missing(root, id);

        id = IdRes.tertiaryButton;
        MaterialButton tertiaryButton = (MaterialButton) ViewBindings.findChildViewById(root, id);
        if (tertiaryButton == null) throw missing(root, id);

        // Uses the same progressBar id as FormBinding; the explicit cast means a view that is not
        // a ProgressBar fails before the null check.
        id = IdRes.progressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
        if (progressBar == null) throw missing(root, id);

        // The infoText id fills statusText in this binding.
        id = IdRes.infoText;
        TextView statusText = (TextView) ViewBindings.findChildViewById(root, id);
        if (statusText == null) throw missing(root, id);

        return new LinearButtonsBinding(
                (LinearLayout) root,
                primaryButton,
                imageView,
                textView,
                secondaryButton,
                tertiaryButton,
                progressBar,
                statusText);
    }

    // Builds the exception thrown when a required child view is absent.
    private static NullPointerException missing(View root, int id) {
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
