/*
 * Inflates media_gallery without a parent and exposes the toolbar and the storage menu and
 * dropdown, looked up once by id, for the screen that calls inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.mibelio.litchifordji.R;

/**
 * View binding of layout media_gallery (written by hand: no view-binding generator runs here).
 */
public final class MediaGalleryBinding {
    private final CoordinatorLayout root;
    public final Toolbar toolbar;
    /**
     * This and the dropdown are found anywhere under root, at any depth; a missing id gives null.
     */
    public final TextInputLayout storageMenu;
    public final AutoCompleteTextView storageDropdown;

    private MediaGalleryBinding(CoordinatorLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        storageMenu = root.findViewById(R.id.storage_menu);
        storageDropdown = root.findViewById(R.id.storage_dropdown);
    }

    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * The caller adds getRoot() to the screen itself, because nothing is attached here; a root
     * that isn't a CoordinatorLayout fails the cast.
     */
    public static MediaGalleryBinding inflate(LayoutInflater inflater) {
        return new MediaGalleryBinding((CoordinatorLayout) inflater.inflate(R.layout.media_gallery, null, false));
    }
}
