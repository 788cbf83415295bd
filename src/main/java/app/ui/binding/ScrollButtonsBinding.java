/*
 * Inflates and binds a ScrollView layout with a title, a body text and four buttons. inflate
 * builds the tree from LayoutRes.scrollButtons, adds it to a parent if asked, and hands the root
 * to bind. bind finds the six children by id, throws from missing at the first one absent, and
 * stores them through the private constructor. There is no single-argument inflate overload, so
 * callers always pass a parent and an attach flag.
 */
package app.ui.binding;

import app.res.IdRes;
import app.res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollButtonsBinding implements ViewBinding {

    /**
     * Narrowed to ScrollView; bind casts root to it, so a root of any other class fails there.
     */
    private final ScrollView rootView;

    public final TextView titleText;
    public final TextView bodyText;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;

    private ScrollButtonsBinding(
            ScrollView rootView,
            TextView titleText,
            Button firstButton,
            TextView bodyText,
            Button secondButton,
            Button thirdButton,
            Button fourthButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.firstButton = firstButton;
        this.bodyText = bodyText;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
    }

    /**
     * parent may be null only when attachToParent is false, because addView is called on it
     * otherwise. Inflating without attaching means bind gets the new root and not the parent.
     */
    public static ScrollButtonsBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {

        View root = inflater.inflate(
                LayoutRes.scrollButtons,
                parent,
                false);

        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * The lookups cast to plain Button, so MaterialButton or any other Button subclass is accepted
     * under these ids.
     */
    public static ScrollButtonsBinding bind(View root) {

        int id;

        id = IdRes.scrollTitle;
        TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
        if (titleText == null) throw missing(root, id);

        id = IdRes.firstButton;
        Button firstButton = (Button) ViewBindings.findChildViewById(root, id);
        if (firstButton == null) throw missing(root, id);

        id = IdRes.bodyText;
        TextView bodyText = (TextView) ViewBindings.findChildViewById(root, id);
        if (bodyText == null) throw missing(root, id);

        id = IdRes.secondButton;
        Button secondButton = (Button) ViewBindings.findChildViewById(root, id);
        if (secondButton == null) throw missing(root, id);

        id = IdRes.thirdButton;
        Button thirdButton = (Button) ViewBindings.findChildViewById(root, id);
        if (thirdButton == null) throw missing(root, id);

        id = IdRes.fourthButton;
        Button fourthButton = (Button) ViewBindings.findChildViewById(root, id);
        if (fourthButton == null) throw missing(root, id);

        return new ScrollButtonsBinding(
                (ScrollView) root,
                titleText,
                firstButton,
                bodyText,
                secondButton,
                thirdButton,
                fourthButton);
    }

    // Builds the exception thrown when a required child view is absent.
    private static NullPointerException missing(View root, int id) {
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
