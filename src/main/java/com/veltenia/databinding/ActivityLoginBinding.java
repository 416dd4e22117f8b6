/*
 * Binds the activity_login layout, which holds the username and password fields with their
 * TextInputLayouts, several images, and text views such as forgot password, login, sign up and
 * website. inflate creates the root and passes it to bind, which checks each of thirteen child IDs
 * in a fixed order. Each missing ID breaks to a single exit that throws a NullPointerException
 * with that view's resource name. Only when every lookup succeeds does the private constructor
 * run, so callers can rely on every public field being non-null.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltenia.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Pairs with layPassword; both IDs must be present, since bind checks them separately.
   */
  @NonNull
  public final TextInputEditText edtPassword;

  @NonNull
  public final TextInputEditText edtUsername;

  /**
   * Required like the named views; bind throws if the imageView3 ID is absent from the layout.
   */
  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView ivLogin;

  @NonNull
  public final TextInputLayout layPassword;

  @NonNull
  public final TextInputLayout layUsername;

  @NonNull
  public final ImageView logo;

  /**
   * Required text view; a missing newUser ID makes bind throw before any instance exists.
   */
  @NonNull
  public final TextView newUser;

  /**
   * Looked up like every other child, so the layout must keep this ID for bind to succeed.
   */
  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView tvForgotPass;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvOobWebsite;

  @NonNull
  public final TextView tvSignUp;

  /**
   * Takes arguments in the same order that bind finds them; it is private, so no instance exists
   * without those checks.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText edtPassword, @NonNull TextInputEditText edtUsername,
      @NonNull ImageView imageView3, @NonNull ImageView ivLogin,
      @NonNull TextInputLayout layPassword, @NonNull TextInputLayout layUsername,
      @NonNull ImageView logo, @NonNull TextView newUser, @NonNull TextView textView8,
      @NonNull TextView tvForgotPass, @NonNull TextView tvLogin, @NonNull TextView tvOobWebsite,
      @NonNull TextView tvSignUp) {
    this.rootView = rootView;
    this.edtPassword = edtPassword;
    this.edtUsername = edtUsername;
    this.imageView3 = imageView3;
    this.ivLogin = ivLogin;
    this.layPassword = layPassword;
    this.layUsername = layUsername;
    this.logo = logo;
    this.newUser = newUser;
    this.textView8 = textView8;
    this.tvForgotPass = tvForgotPass;
    this.tvLogin = tvLogin;
    this.tvOobWebsite = tvOobWebsite;
    this.tvSignUp = tvSignUp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so inflate returns the ConstraintLayout root; with attachToParent
    // true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the exit after the block knows which view failed.
    int id;
    missingId: {
      // The password field is checked first, so if several views are missing the message names
      // edtPassword.
      id = R.id.edtPassword;
      TextInputEditText edtPassword = rootView.findViewById(id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edtUsername;
      TextInputEditText edtUsername = rootView.findViewById(id);
      if (edtUsername == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = rootView.findViewById(id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.ivLogin;
      ImageView ivLogin = rootView.findViewById(id);
      if (ivLogin == null) {
        break missingId;
      }

      id = R.id.layPassword;
      TextInputLayout layPassword = rootView.findViewById(id);
      if (layPassword == null) {
        break missingId;
      }

      id = R.id.layUsername;
      TextInputLayout layUsername = rootView.findViewById(id);
      if (layUsername == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.newUser;
      TextView newUser = rootView.findViewById(id);
      if (newUser == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = rootView.findViewById(id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.tvForgotPass;
      TextView tvForgotPass = rootView.findViewById(id);
      if (tvForgotPass == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvOobWebsite;
      TextView tvOobWebsite = rootView.findViewById(id);
      if (tvOobWebsite == null) {
        break missingId;
      }

      id = R.id.tvSignUp;
      TextView tvSignUp = rootView.findViewById(id);
      if (tvSignUp == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root raises
      // ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, edtPassword, edtUsername,
          imageView3, ivLogin, layPassword, layUsername, logo, newUser, textView8, tvForgotPass,
          tvLogin, tvOobWebsite, tvSignUp);
    }
    // Turns the failed ID into a name such as com.veltenia:id/tvSignUp for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
