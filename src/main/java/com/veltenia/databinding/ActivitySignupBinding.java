/*
 * Binds the sign-up form: a RelativeLayout root with phone and email TextInputEditText fields, a
 * TextInputLayout for each, and a submit image and text. The edit texts carry the input and the
 * TextInputLayouts carry the error text, so code reads from the edt fields and writes errors to
 * the lay fields. bind resolves all six ids and returns a binding only when each is present.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltenia.R;

public final class ActivitySignupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText edtEmailId;

  @NonNull
  public final TextInputEditText edtPhoneNumber;

  @NonNull
  public final ImageView ivSubmit;

  @NonNull
  public final TextInputLayout layEmailId;

  @NonNull
  public final TextInputLayout layPhoneNumber;

  @NonNull
  public final TextView tvSubmit;

  /**
   * Arguments follow bind's lookup order; the two edit texts share one type, and so do the two
   * layouts, so swapping edtEmailId and edtPhoneNumber would compile and silently cross the
   * fields.
   */
  private ActivitySignupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText edtEmailId, @NonNull TextInputEditText edtPhoneNumber,
      @NonNull ImageView ivSubmit, @NonNull TextInputLayout layEmailId,
      @NonNull TextInputLayout layPhoneNumber, @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.edtEmailId = edtEmailId;
    this.edtPhoneNumber = edtPhoneNumber;
    this.ivSubmit = ivSubmit;
    this.layEmailId = layEmailId;
    this.layPhoneNumber = layPhoneNumber;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params to the unattached root, and addView attaches it only when asked;
    // parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignupBinding bind(@NonNull View rootView) {
    int id;
    // The email views are checked before the phone views, and id is set before each lookup, so the
    // break leaves the first absent one: for example, edtPhoneNumber when only the phone field is
    // missing.
    missingId: {
      id = R.id.edtEmailId;
      TextInputEditText edtEmailId = rootView.findViewById(id);
      if (edtEmailId == null) {
        break missingId;
      }

      id = R.id.edtPhoneNumber;
      TextInputEditText edtPhoneNumber = rootView.findViewById(id);
      if (edtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.ivSubmit;
      ImageView ivSubmit = rootView.findViewById(id);
      if (ivSubmit == null) {
        break missingId;
      }

      id = R.id.layEmailId;
      TextInputLayout layEmailId = rootView.findViewById(id);
      if (layEmailId == null) {
        break missingId;
      }

      id = R.id.layPhoneNumber;
      TextInputLayout layPhoneNumber = rootView.findViewById(id);
      if (layPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvSubmit;
      TextView tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      return new ActivitySignupBinding((RelativeLayout) rootView, edtEmailId, edtPhoneNumber,
          ivSubmit, layEmailId, layPhoneNumber, tvSubmit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
