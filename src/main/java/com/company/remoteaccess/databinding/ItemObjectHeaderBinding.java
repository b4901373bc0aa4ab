/*
 * Binds the item_object_header layout, a LinearLayout root with a single required TextView under
 * R.id.tvObject. inflate builds the tree, optionally adds it to parent, and passes the root to
 * bind. bind looks up tvObject and returns a binding holding the root and text view, or throws a
 * NullPointerException naming the id when it is absent.
 */
package com.company.remoteaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.company.remoteaccess.R;

public final class ItemObjectHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvObject;

  private ItemObjectHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView tvObject) {
    this.rootView = rootView;
    this.tvObject = tvObject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemObjectHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no layout params until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemObjectHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_object_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemObjectHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before the lookup so that the code after this block can report which view was
    // missing.
    missingId: {
      id = R.id.tvObject;
      TextView tvObject = ViewBindings.findChildViewById(rootView, id);
      if (tvObject == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even when tvObject was found.
      return new ItemObjectHeaderBinding((LinearLayout) rootView, tvObject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
