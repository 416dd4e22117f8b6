/*
 * Binds the three-step progress strip: a LinearLayout root with three step TextViews and two plain
 * connecting Views. It serves on its own through inflate and as an included part through bind,
 * which ActivityReconnectRouterBinding calls on its layStep view, so these ids must also exist
 * inside that include.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltenia.R;

public final class LayoutConfigStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvStep2;

  @NonNull
  public final TextView tvStep3;

  /**
   * Held as a plain View, and bind asks findViewById for a View, so any widget type at this id
   * passes.
   */
  @NonNull
  public final View viewStepLine1;

  @NonNull
  public final View viewStepLine2;

  private LayoutConfigStepBinding(@NonNull LinearLayout rootView, @NonNull TextView tvStep1,
      @NonNull TextView tvStep2, @NonNull TextView tvStep3, @NonNull View viewStepLine1,
      @NonNull View viewStepLine2) {
    this.rootView = rootView;
    this.tvStep1 = tvStep1;
    this.tvStep2 = tvStep2;
    this.tvStep3 = tvStep3;
    this.viewStepLine1 = viewStepLine1;
    this.viewStepLine2 = viewStepLine2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConfigStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConfigStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The same unattached-inflate rule applies: parent is used only for layout params, and
    // attachToParent true needs it non-null.
    View root = inflater.inflate(R.layout.layout_config_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConfigStepBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked from tvStep1 to tvStep3 and then the two lines, and the first absent one
    // is reported; when called from the reconnect-router binding, this exception surfaces there
    // with an id of this layout.
    missingId: {
      id = R.id.tvStep1;
      TextView tvStep1 = rootView.findViewById(id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.tvStep2;
      TextView tvStep2 = rootView.findViewById(id);
      if (tvStep2 == null) {
        break missingId;
      }

      id = R.id.tvStep3;
      TextView tvStep3 = rootView.findViewById(id);
      if (tvStep3 == null) {
        break missingId;
      }

      id = R.id.viewStepLine1;
      View viewStepLine1 = rootView.findViewById(id);
      if (viewStepLine1 == null) {
        break missingId;
      }

      id = R.id.viewStepLine2;
      View viewStepLine2 = rootView.findViewById(id);
      if (viewStepLine2 == null) {
        break missingId;
      }

      return new LayoutConfigStepBinding((LinearLayout) rootView, tvStep1, tvStep2, tvStep3,
          viewStepLine1, viewStepLine2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
