/*
 * Binds a LinearLayout-rooted screen made of a RecyclerView list, an empty-state text, an icon, a
 * frame and a toolbar. bind looks up the five children by id in a fixed order, throws from missing
 * at the first absent one, casts root to LinearLayout and stores everything in public final
 * fields. There is no inflate method, so the caller must inflate the layout and pass its root.
 */
package app.ui.binding;

import app.res.IdRes;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListToolbarBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final FrameLayout frameLayout;
    public final AppCompatImageView iconView;
    public final TextView emptyText;
    public final RecyclerView listView;
    public final Toolbar toolbar;

    private ListToolbarBinding(
                LinearLayout rootView,
                FrameLayout frameLayout,
                AppCompatImageView iconView,
                RecyclerView listView,
                TextView emptyText,
                Toolbar toolbar) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.iconView = iconView;
        this.listView = listView;
        this.emptyText = emptyText;
        this.toolbar = toolbar;
    }

    /**
     * Root must be a LinearLayout. The cast at the end throws ClassCastException otherwise, but
     * only after every child lookup has passed.
     */
    public static ListToolbarBinding bind(View root) {

        int id;

        id = IdRes.listFrame;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(root, id);
        if (frameLayout == null) throw missing(root, id);

        id = IdRes.listIcon;
        AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(root, id);
        if (iconView == null) throw missing(root, id);

        id = IdRes.listView;
        RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(root, id);
        if (listView == null) throw missing(root, id);

        id = IdRes.emptyText;
        TextView emptyText = (TextView) ViewBindings.findChildViewById(root, id);
        if (emptyText == null) throw missing(root, id);

        // This is the same toolbar id FormBinding uses, but here it is cast to the AppCompat
        // Toolbar, so the view under this id in this layout must be of that class.
        id = IdRes.toolbar;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(root, id);
        if (toolbar == null) throw missing(root, id);

        return new ListToolbarBinding(
                (LinearLayout) root,
                frameLayout,
                iconView,
                listView,
                emptyText,
                toolbar);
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
