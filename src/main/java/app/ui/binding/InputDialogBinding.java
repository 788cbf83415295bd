/*
 * Inflates and binds a dialog layout with a text input, a message, a hint text and submit and
 * cancel buttons. Both inflate overloads create the view tree from LayoutRes.inputDialog and then
 * call bind. bind looks up the five children by id, stops at the first missing one with the
 * exception from missing, and stores the views in public final fields. bind can also be called
 * directly on a root inflated elsewhere.
 */
package app.ui.binding;

import app.res.IdRes;
import app.res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputDialogBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final TextInputEditText inputField;
    public final MaterialButton cancelButton;
    public final TextView messageText;
    public final TextView hintText;
    public final MaterialButton submitButton;

    private InputDialogBinding(
            ConstraintLayout rootView,
            MaterialButton submitButton,
            TextInputEditText inputField,
            MaterialButton cancelButton,
            TextView messageText,
            TextView hintText) {
        this.rootView = rootView;
        this.submitButton = submitButton;
        this.inputField = inputField;
        this.cancelButton = cancelButton;
        this.messageText = messageText;
        this.hintText = hintText;
    }

    /**
     * Uses no parent and no attachment, so the caller must add the returned root to a container
     * itself.
     */
    public static InputDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate only so it can build layout params for the new root;
     * attaching happens separately through addView. Passing true for attachToParent needs a
     * non-null parent, or parent.addView throws NullPointerException.
     */
    public static InputDialogBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {

        View root = inflater.inflate(
                LayoutRes.inputDialog,
                parent,
                false);

        if (attachToParent) {
            parent.addView(root);
        }

        // bind receives the new layout's own root, whether or not it was added to the parent.
        return bind(root);
    }

    public static InputDialogBinding bind(View root) {

        int id;

        id = IdRes.submitButton;
        MaterialButton submitButton = (MaterialButton) ViewBindings.findChildViewById(root, id);
        if (submitButton == null) throw missing(root, id);

        id = IdRes.dialogInput;
        TextInputEditText inputField = (TextInputEditText) ViewBindings.findChildViewById(root, id);
        if (inputField == null) throw missing(root, id);

        id = IdRes.cancelButton;
        MaterialButton cancelButton = (MaterialButton) ViewBindings.findChildViewById(root, id);
        if (cancelButton == null) throw missing(root, id);

        id = IdRes.messageText;
        TextView messageText = (TextView) ViewBindings.findChildViewById(root, id);
        if (messageText == null) throw missing(root, id);

        // The infoText id is stored in hintText here; LinearButtonsBinding reads the same id into
        // statusText.
        id = IdRes.infoText;
        TextView hintText = (TextView) ViewBindings.findChildViewById(root, id);
        if (hintText == null) throw missing(root, id);

        return new InputDialogBinding(
                (ConstraintLayout) root,
                submitButton,
                inputField,
                cancelButton,
                messageText,
                hintText);
    }

    // Builds the exception thrown when a required child view is absent.
    private static NullPointerException missing(View root, int id) {
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
