/*
 * Inflates and binds a ConstraintLayout layout that contains a WebView, an image and a text,
 * several section ConstraintLayouts, and two nested views whose own bindings come from
 * CardItemBinding.bind and LoadingBinding.bind. inflate builds the tree from LayoutRes.webLayout
 * and calls bind. bind looks up each child in order, throws from missing at the first one absent,
 * and passes the header and footer roots on to those nested bind methods.
 */
package app.ui.binding;

import app.res.IdRes;
import app.res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebLayoutBinding implements ViewBinding {

    /**
     * This is the same object as contentLayout, and getRoot() returns it.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout constraintLayout;
    public final ImageView imageView;
    public final TextView textView;
    public final ConstraintLayout panelLayout;
    public final WebView webView;
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout footerLayout;
    public final CardItemBinding headerBinding;
    public final LoadingBinding footerBinding;

    private WebLayoutBinding(
            ConstraintLayout rootView,
            ImageView imageView,
            TextView textView,
            ConstraintLayout constraintLayout,
            CardItemBinding headerBinding,
            ConstraintLayout panelLayout,
            ConstraintLayout contentLayout,
            WebView webView,
            LoadingBinding footerBinding,
            ConstraintLayout footerLayout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView = textView;
        this.constraintLayout = constraintLayout;
        this.headerBinding = headerBinding;
        this.panelLayout = panelLayout;
        this.contentLayout = contentLayout;
        this.webView = webView;
        this.footerBinding = footerBinding;
        this.footerLayout = footerLayout;
    }

    /**
     * Inflates without a parent, so the caller must add the returned root to a container.
     */
    public static WebLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {

        // Attaching is done below rather than by inflate, so bind gets the new layout's root and
        // not the parent.
        View root = inflater.inflate(
                LayoutRes.webLayout,
                parent,
                false);

        // A true attachToParent needs a non-null parent here.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public static WebLayoutBinding bind(View root) {

        int id;

        id = IdRes.webImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, id);
        if (imageView == null) throw missing(root, id);

        id = IdRes.webText;
        TextView textView = (TextView) ViewBindings.findChildViewById(root, id);
        if (textView == null) throw missing(root, id);

        id = IdRes.webTopLayout;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, id);
        if (constraintLayout == null) throw missing(root, id);

        // The header is looked up with IdRes.header directly rather than through id, so missing
        // reports the header id. The found view becomes the root passed to CardItemBinding.bind,
        // whose result is kept as headerBinding.
        View headerRoot = ViewBindings.findChildViewById(root, IdRes.header);
        if (headerRoot == null) throw missing(root, IdRes.header);
        CardItemBinding headerBinding = CardItemBinding.bind(headerRoot);

        id = IdRes.panelLayout;
        ConstraintLayout panelLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, id);
        if (panelLayout == null) throw missing(root, id);

        // the root layout itself is also exposed as contentLayout
        ConstraintLayout contentLayout = (ConstraintLayout) root;

        // By this point a root that is not a ConstraintLayout has already failed with
        // ClassCastException, before webView, the footer and footerLayout are checked.
        id = IdRes.webView;
        WebView webView = (WebView) ViewBindings.findChildViewById(root, id);
        if (webView == null) throw missing(root, id);

        // The footer follows the same pattern as the header, using LoadingBinding. Nothing here
        // catches errors, so anything thrown by that nested bind passes straight out of this
        // method.
        View footerRoot = ViewBindings.findChildViewById(root, IdRes.footer);
        if (footerRoot == null) throw missing(root, IdRes.footer);
        LoadingBinding footerBinding = LoadingBinding.bind(footerRoot);

        id = IdRes.footerLayout;
        ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, id);
        if (footerLayout == null) throw missing(root, id);

        return new WebLayoutBinding(
                contentLayout,
                imageView,
                textView,
                constraintLayout,
                headerBinding,
                panelLayout,
                contentLayout,
                webView,
                footerBinding,
                footerLayout);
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
