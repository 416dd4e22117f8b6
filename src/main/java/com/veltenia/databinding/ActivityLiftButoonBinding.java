/*
 * Binds the activity_lift_butoon layout, made of a logo image and a RecyclerView. inflate creates
 * the layout and passes its root to bind. bind looks up both views, logo first, and throws a
 * NullPointerException naming the first one missing.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.veltenia.R;

public final class ActivityLiftButoonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  /**
   * Exposed so callers can give it an adapter and layout manager; this binding sets neither.
   */
  @NonNull
  public final RecyclerView rvLiftButton;

  private ActivityLiftButoonBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLogo,
      @NonNull RecyclerView rvLiftButton) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.rvLiftButton = rvLiftButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiftButoonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiftButoonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attach false so inflate returns the LinearLayout root; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_lift_butoon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiftButoonBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor and goes straight to building the error.
    missingId: {
      id = R.id.ivLogo;
      ImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.rvLiftButton;
      RecyclerView rvLiftButton = rootView.findViewById(id);
      if (rvLiftButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a layout with another root type raises
      // ClassCastException.
      return new ActivityLiftButoonBinding((LinearLayout) rootView, ivLogo, rvLiftButton);
    }
    // Builds the name from the ID of the failed lookup, for example com.veltenia:id/rvLiftButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
