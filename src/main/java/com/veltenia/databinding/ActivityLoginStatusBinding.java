/*
 * Binds the login-status layout, a LinearLayout root holding a RecyclerView and a logout-all
 * TextView, into one object with typed fields. Both inflate overloads hand the new root to bind,
 * which looks each child up by id in a fixed order and throws when one is absent, so a caller
 * either gets every field non-null or an exception.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.veltenia.R;

public final class ActivityLoginStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvLoginStatus;

  @NonNull
  public final TextView tvLogoutAllDevices;

  private ActivityLoginStatusBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvLoginStatus, @NonNull TextView tvLogoutAllDevices) {
    this.rootView = rootView;
    this.rvLoginStatus = rvLoginStatus;
    this.tvLogoutAllDevices = tvLogoutAllDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false, so parent only supplies layout params;
    // attaching happens through addView below, and a true attachToParent with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_login_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginStatusBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this labelled block leaves id
    // naming the first missing view; rvLoginStatus is checked first, so with both absent only it
    // is reported.
    missingId: {
      id = R.id.rvLoginStatus;
      RecyclerView rvLoginStatus = rootView.findViewById(id);
      if (rvLoginStatus == null) {
        break missingId;
      }

      id = R.id.tvLogoutAllDevices;
      TextView tvLogoutAllDevices = rootView.findViewById(id);
      if (tvLogoutAllDevices == null) {
        break missingId;
      }

      return new ActivityLoginStatusBinding((LinearLayout) rootView, rvLoginStatus,
          tvLogoutAllDevices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
