/*
 * Binds the activity_create_profile layout, which holds the name and password fields, a terms
 * checkbox and the sign-up controls. inflate creates the root from that layout and passes it to
 * bind, which looks up each of the twelve child views by ID. The first lookup that returns null
 * stops the search, and its resource name goes into a NullPointerException. Each text entry field
 * has a matching TextInputLayout field. Reading a field's content is left to callers, who get the
 * widgets through these final public fields.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltenia.R;

public final class ActivityCreateProfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox ckTermsNdConditions;

  /**
   * Pairs with layConfPass; bind looks up the edit text and its layout separately, so both IDs
   * must exist in the layout.
   */
  @NonNull
  public final TextInputEditText edtConfPass;

  @NonNull
  public final TextInputEditText edtFirstName;

  @NonNull
  public final TextInputEditText edtLastName;

  @NonNull
  public final TextInputEditText edtPassword;

  /**
   * Non-null like every other view here; bind throws before construction if the ivSignup ID is
   * absent.
   */
  @NonNull
  public final ImageView ivSignup;

  @NonNull
  public final TextInputLayout layConfPass;

  @NonNull
  public final TextInputLayout layFirstName;

  @NonNull
  public final TextInputLayout layLastName;

  @NonNull
  public final TextInputLayout layPassword;

  /**
   * Shares the ID name logo with ActivityLoginBinding, but each binding resolves it inside its own
   * root view.
   */
  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView tvSignUp;

  /**
   * Takes the views in the same order that bind finds them; with no defaults, every argument must
   * come from a successful lookup.
   */
  private ActivityCreateProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox ckTermsNdConditions, @NonNull TextInputEditText edtConfPass,
      @NonNull TextInputEditText edtFirstName, @NonNull TextInputEditText edtLastName,
      @NonNull TextInputEditText edtPassword, @NonNull ImageView ivSignup,
      @NonNull TextInputLayout layConfPass, @NonNull TextInputLayout layFirstName,
      @NonNull TextInputLayout layLastName, @NonNull TextInputLayout layPassword,
      @NonNull ImageView logo, @NonNull TextView tvSignUp) {
    this.rootView = rootView;
    this.ckTermsNdConditions = ckTermsNdConditions;
    this.edtConfPass = edtConfPass;
    this.edtFirstName = edtFirstName;
    this.edtLastName = edtLastName;
    this.edtPassword = edtPassword;
    this.ivSignup = ivSignup;
    this.layConfPass = layConfPass;
    this.layFirstName = layFirstName;
    this.layLastName = layLastName;
    this.layPassword = layPassword;
    this.logo = logo;
    this.tvSignUp = tvSignUp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root detached, with no parent for layout params; the caller attaches it, for
    // example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so inflate returns the layout root; when attachToParent is true,
    // the non-null parent gets the root through addView.
    View root = inflater.inflate(R.layout.activity_create_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateProfileBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's ID, so the thrown message matches the last view tried.
    int id;
    missingId: {
      // The checkbox is checked first, so if several views are missing the exception names
      // ckTermsNdConditions.
      id = R.id.ckTermsNdConditions;
      CheckBox ckTermsNdConditions = rootView.findViewById(id);
      if (ckTermsNdConditions == null) {
        break missingId;
      }

      id = R.id.edtConfPass;
      TextInputEditText edtConfPass = rootView.findViewById(id);
      if (edtConfPass == null) {
        break missingId;
      }

      id = R.id.edtFirstName;
      TextInputEditText edtFirstName = rootView.findViewById(id);
      if (edtFirstName == null) {
        break missingId;
      }

      id = R.id.edtLastName;
      TextInputEditText edtLastName = rootView.findViewById(id);
      if (edtLastName == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      TextInputEditText edtPassword = rootView.findViewById(id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.ivSignup;
      ImageView ivSignup = rootView.findViewById(id);
      if (ivSignup == null) {
        break missingId;
      }

      id = R.id.layConfPass;
      TextInputLayout layConfPass = rootView.findViewById(id);
      if (layConfPass == null) {
        break missingId;
      }

      id = R.id.layFirstName;
      TextInputLayout layFirstName = rootView.findViewById(id);
      if (layFirstName == null) {
        break missingId;
      }

      id = R.id.layLastName;
      TextInputLayout layLastName = rootView.findViewById(id);
      if (layLastName == null) {
        break missingId;
      }

      id = R.id.layPassword;
      TextInputLayout layPassword = rootView.findViewById(id);
      if (layPassword == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tvSignUp;
      TextView tvSignUp = rootView.findViewById(id);
      if (tvSignUp == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type raises
      // ClassCastException.
      return new ActivityCreateProfileBinding((RelativeLayout) rootView, ckTermsNdConditions,
          edtConfPass, edtFirstName, edtLastName, edtPassword, ivSignup, layConfPass, layFirstName,
          layLastName, layPassword, logo, tvSignUp);
    }
    // Gives names such as com.veltenia:id/layPassword, taken from the ID that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
