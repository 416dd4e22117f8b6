/*
 * Holds typed references to the views of the activity_configuration layout, so callers reach each
 * widget without their own lookups. The inflate overloads build the layout, attach it to a parent
 * only on request, and pass the root to bind. bind looks up each required view by ID in a fixed
 * order and stops at the first one that is absent, throwing a NullPointerException that names it.
 * The included step view is wrapped in its own LayoutConfigStepBinding. Every field is final and
 * set once in the private constructor, so an instance exists only when all lookups succeeded.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltenia.R;

public final class ActivityConfigurationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final TextInputEditText edtPassword;

  @NonNull
  public final ImageView ivRefreshWifi;

  @NonNull
  public final TextInputLayout layPassword;

  /**
   * Holds a nested binding rather than a raw View, so the step indicator's own children are
   * reached through layStep's fields.
   */
  @NonNull
  public final LayoutConfigStepBinding layStep;

  @NonNull
  public final AppCompatSpinner spinSSID;

  @NonNull
  public final TextView tvCurrSSID;

  @NonNull
  public final TextView tvCurrStatus;

  @NonNull
  public final TextView tvReadTimer;

  /**
   * Private, so bind is the only way to build an instance and every argument has already passed
   * its null check there.
   */
  private ActivityConfigurationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull TextInputEditText edtPassword, @NonNull ImageView ivRefreshWifi,
      @NonNull TextInputLayout layPassword, @NonNull LayoutConfigStepBinding layStep,
      @NonNull AppCompatSpinner spinSSID, @NonNull TextView tvCurrSSID,
      @NonNull TextView tvCurrStatus, @NonNull TextView tvReadTimer) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.edtPassword = edtPassword;
    this.ivRefreshWifi = ivRefreshWifi;
    this.layPassword = layPassword;
    this.layStep = layStep;
    this.spinSSID = spinSSID;
    this.tvCurrSSID = tvCurrSSID;
    this.tvCurrStatus = tvCurrStatus;
    this.tvReadTimer = tvReadTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root is created detached and gets no layout
    // params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand below, because with attach true
    // LayoutInflater returns the parent instead of the new root; attachToParent true therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigurationBinding bind(@NonNull View rootView) {
    // Keeps the ID of the view being looked up, so after a break the message can name exactly the
    // view that was missing.
    int id;
    // Any failed lookup breaks out of this labelled block; the return at its end is reached only
    // when every view was found.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      TextInputEditText edtPassword = rootView.findViewById(id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.ivRefreshWifi;
      ImageView ivRefreshWifi = rootView.findViewById(id);
      if (ivRefreshWifi == null) {
        break missingId;
      }

      id = R.id.layPassword;
      TextInputLayout layPassword = rootView.findViewById(id);
      if (layPassword == null) {
        break missingId;
      }

      id = R.id.layStep;
      View layStep = rootView.findViewById(id);
      if (layStep == null) {
        break missingId;
      }
      // Runs only after the included root was found; the nested bind then checks that include's
      // children and can throw its own missing-view error.
      LayoutConfigStepBinding binding_layStep = LayoutConfigStepBinding.bind(layStep);

      id = R.id.spinSSID;
      AppCompatSpinner spinSSID = rootView.findViewById(id);
      if (spinSSID == null) {
        break missingId;
      }

      id = R.id.tvCurrSSID;
      TextView tvCurrSSID = rootView.findViewById(id);
      if (tvCurrSSID == null) {
        break missingId;
      }

      id = R.id.tvCurrStatus;
      TextView tvCurrStatus = rootView.findViewById(id);
      if (tvCurrStatus == null) {
        break missingId;
      }

      id = R.id.tvReadTimer;
      TextView tvReadTimer = rootView.findViewById(id);
      if (tvReadTimer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; a root of any other type
      // raises ClassCastException here instead.
      return new ActivityConfigurationBinding((RelativeLayout) rootView, btnNext, edtPassword,
          ivRefreshWifi, layPassword, binding_layStep, spinSSID, tvCurrSSID, tvCurrStatus,
          tvReadTimer);
    }
    // Turns the last ID tried into its full resource name, for example com.veltenia:id/btnNext
    // when the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
