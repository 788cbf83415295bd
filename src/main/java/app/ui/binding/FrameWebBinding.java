/*
 * Binds a view tree rooted at a ConstraintLayout that holds a WebView, a title, a close button and
 * a frame. bind finds the four children by id, throws from missing on the first one absent, and
 * passes them to the private constructor. There is no inflate method, so the caller supplies an
 * already inflated root, which getRoot returns unchanged.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameWebBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final TextView titleText;
    public final FrameLayout frameLayout;
    public final WebView webView;
    public final ImageButton closeButton;

    private FrameWebBinding(
            ConstraintLayout rootView,
            FrameLayout frameLayout,
            ImageButton closeButton,
            TextView titleText,
            WebView webView) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.webView = webView;
    }

    /**
     * Each lookup casts explicitly, so a view of another class fails with ClassCastException
     * before the null check runs. The cast of root to ConstraintLayout happens only after all four
     * children are found.
     */
    public static FrameWebBinding bind(View root) {

        int id;

        id = IdRes.webFrame;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(root, id);
        if (frameLayout == null) throw missing(root, id);

        id = IdRes.closeButton;
        ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(root, id);
        if (closeButton == null) throw missing(root, id);

        id = IdRes.webTitle;
        TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
        if (titleText == null) throw missing(root, id);

        id = IdRes.frameWebView;
        WebView webView = (WebView) ViewBindings.findChildViewById(root, id);
        if (webView == null) throw missing(root, id);

        return new FrameWebBinding(
                (ConstraintLayout) root,
                frameLayout,
                closeButton,
                titleText,
                webView);
    }

    // Builds the exception thrown when a required child view is absent.
    private static NullPointerException missing(View root, int id) {
        // If the id is not in the resource table, this call throws Resources.NotFoundException in
        // place of the intended exception.
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
