/*
 * Binds the reconnect-router screen: a RelativeLayout root with a next button, two text views and
 * an included step indicator. bind resolves the children in declaration order and wraps the
 * include in its own LayoutConfigStepBinding, so the nested views are reached as layStep.tvStep1
 * and so on. Any absent view ends in a NullPointerException naming its id.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltenia.R;

public final class ActivityReconnectRouterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final LayoutConfigStepBinding layStep;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  private ActivityReconnectRouterBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull LayoutConfigStepBinding layStep, @NonNull TextView textView1,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.layStep = layStep;
    this.textView1 = textView1;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReconnectRouterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReconnectRouterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that parent only lends layout params; a true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_reconnect_router, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReconnectRouterBinding bind(@NonNull View rootView) {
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
      // The include is bound as soon as it is found, so a view missing inside it throws from
      // LayoutConfigStepBinding.bind with that inner id before textView1 and textView2 are
      // checked; the include's root must also be a LinearLayout for that call's cast.
      LayoutConfigStepBinding binding_layStep = LayoutConfigStepBinding.bind(layStep);

      id = R.id.textView1;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      return new ActivityReconnectRouterBinding((RelativeLayout) rootView, btnNext, binding_layStep,
          textView1, textView2);
    }
    // getResourceName turns the id left in id into its package:type/name form for the message;
    // this String shares its name with the label, which Java keeps in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
