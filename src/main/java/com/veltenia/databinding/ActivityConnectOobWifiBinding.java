/*
 * Binds the activity_connect_oob_wifi layout, exposing its next button and the included step
 * indicator as typed fields. inflate creates the root and calls bind. bind checks the button first
 * and the include second, and throws a NullPointerException naming the first one missing. Because
 * the private constructor is reached only after both checks pass, a returned instance never holds
 * a null view.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltenia.R;

public final class ActivityConnectOobWifiBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  /**
   * Wraps the included step layout in its own binding, so its child views are checked by a second
   * bind call.
   */
  @NonNull
  public final LayoutConfigStepBinding layStep;

  private ActivityConnectOobWifiBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull LayoutConfigStepBinding layStep) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.layStep = layStep;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectOobWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectOobWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that inflate returns the layout's root itself; if
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_connect_oob_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectOobWifiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnNext;
      Button btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.layStep;
      View layStep = rootView.findViewById(id);
      if (layStep == null) {
        break missingId;
      }
      // Can throw on its own if the include lacks one of its required children, even though
      // layStep itself was found.
      LayoutConfigStepBinding binding_layStep = LayoutConfigStepBinding.bind(layStep);

      return new ActivityConnectOobWifiBinding((RelativeLayout) rootView, btnNext,
          binding_layStep);
    }
    // Uses the ID of the lookup that broke out of the block, so the message names the missing
    // view, not the whole layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
