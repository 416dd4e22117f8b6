/*
 * Binds the service screen: a LinearLayout root with five LinearLayout rows (customer care, two
 * sales marks, website, write-us) and five TextViews of matching names. bind looks up all ten ids
 * in a fixed order, rows first and then texts, and calls the private constructor only when every
 * lookup succeeded; the fields are final and set once.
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

public final class ActivityServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layCustomerCare;

  @NonNull
  public final LinearLayout laySalesMark1;

  @NonNull
  public final LinearLayout laySalesMark2;

  @NonNull
  public final LinearLayout layWebsite;

  @NonNull
  public final LinearLayout layWriteUs;

  @NonNull
  public final TextView tvCustomerCare;

  @NonNull
  public final TextView tvSalesMark1;

  @NonNull
  public final TextView tvSalesMark2;

  @NonNull
  public final TextView tvWebsite;

  @NonNull
  public final TextView tvWriteUs;

  /**
   * The views arrive in the same order bind finds them, rows before texts; since all five rows
   * share LinearLayout and all five texts share TextView, swapping two arguments of one type would
   * still compile and bind the wrong views.
   */
  private ActivityServiceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layCustomerCare, @NonNull LinearLayout laySalesMark1,
      @NonNull LinearLayout laySalesMark2, @NonNull LinearLayout layWebsite,
      @NonNull LinearLayout layWriteUs, @NonNull TextView tvCustomerCare,
      @NonNull TextView tvSalesMark1, @NonNull TextView tvSalesMark2, @NonNull TextView tvWebsite,
      @NonNull TextView tvWriteUs) {
    this.rootView = rootView;
    this.layCustomerCare = layCustomerCare;
    this.laySalesMark1 = laySalesMark1;
    this.laySalesMark2 = laySalesMark2;
    this.layWebsite = layWebsite;
    this.layWriteUs = layWriteUs;
    this.tvCustomerCare = tvCustomerCare;
    this.tvSalesMark1 = tvSalesMark1;
    this.tvSalesMark2 = tvSalesMark2;
    this.tvWebsite = tvWebsite;
    this.tvWriteUs = tvWriteUs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it only supplies layout params to the unattached root; with
    // attachToParent true a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.activity_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServiceBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each of the ten lookups, so on break it holds the first missing id
    // in this order; for example, with layWebsite and tvWriteUs both absent, the message names
    // layWebsite only.
    missingId: {
      id = R.id.layCustomerCare;
      LinearLayout layCustomerCare = rootView.findViewById(id);
      if (layCustomerCare == null) {
        break missingId;
      }

      id = R.id.laySalesMark1;
      LinearLayout laySalesMark1 = rootView.findViewById(id);
      if (laySalesMark1 == null) {
        break missingId;
      }

      id = R.id.laySalesMark2;
      LinearLayout laySalesMark2 = rootView.findViewById(id);
      if (laySalesMark2 == null) {
        break missingId;
      }

      id = R.id.layWebsite;
      LinearLayout layWebsite = rootView.findViewById(id);
      if (layWebsite == null) {
        break missingId;
      }

      id = R.id.layWriteUs;
      LinearLayout layWriteUs = rootView.findViewById(id);
      if (layWriteUs == null) {
        break missingId;
      }

      id = R.id.tvCustomerCare;
      TextView tvCustomerCare = rootView.findViewById(id);
      if (tvCustomerCare == null) {
        break missingId;
      }

      id = R.id.tvSalesMark1;
      TextView tvSalesMark1 = rootView.findViewById(id);
      if (tvSalesMark1 == null) {
        break missingId;
      }

      id = R.id.tvSalesMark2;
      TextView tvSalesMark2 = rootView.findViewById(id);
      if (tvSalesMark2 == null) {
        break missingId;
      }

      id = R.id.tvWebsite;
      TextView tvWebsite = rootView.findViewById(id);
      if (tvWebsite == null) {
        break missingId;
      }

      id = R.id.tvWriteUs;
      TextView tvWriteUs = rootView.findViewById(id);
      if (tvWriteUs == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another ViewGroup type passes
      // every lookup and then fails here with ClassCastException.
      return new ActivityServiceBinding((LinearLayout) rootView, layCustomerCare, laySalesMark1,
          laySalesMark2, layWebsite, layWriteUs, tvCustomerCare, tvSalesMark1, tvSalesMark2,
          tvWebsite, tvWriteUs);
    }
    // Reached only through a break, so id always names a view that was not found; the exception
    // text is the fixed prefix followed by the package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
