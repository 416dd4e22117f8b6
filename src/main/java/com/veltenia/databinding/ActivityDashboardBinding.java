/*
 * Binds the activity_dashboard layout, whose root is a navigation drawer holding a content
 * container, a swipe-to-refresh layout, a NavigationView and an info text. inflate creates the
 * root and passes it to bind. bind looks up four child views by ID and takes the drawer from the
 * root itself, so only the four lookups can fail. The first missing view ends the search with a
 * NullPointerException naming it.
 */
package com.veltenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.veltenia.R;

public final class ActivityDashboardBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Refers to the same object as rootView, since bind assigns it by casting the root; it is never
   * the reason bind throws.
   */
  @NonNull
  public final DrawerLayout layDrawer;

  /**
   * Exposes the swipe layout so callers can reach its refresh controls directly through this
   * field.
   */
  @NonNull
  public final SwipeRefreshLayout laySwipeRefresh;

  @NonNull
  public final NavigationView navDrawer;

  @NonNull
  public final TextView tvAppInfo;

  private ActivityDashboardBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout container,
      @NonNull DrawerLayout layDrawer, @NonNull SwipeRefreshLayout laySwipeRefresh,
      @NonNull NavigationView navDrawer, @NonNull TextView tvAppInfo) {
    this.rootView = rootView;
    this.container = container;
    this.layDrawer = layDrawer;
    this.laySwipeRefresh = laySwipeRefresh;
    this.navDrawer = navDrawer;
    this.tvAppInfo = tvAppInfo;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns the same DrawerLayout object that layDrawer holds.
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the drawer root, not the parent, comes back; attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container lookup comes first, so it is named when several views are missing.
      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      // The drawer is the root view itself
      DrawerLayout layDrawer = (DrawerLayout) rootView;

      id = R.id.laySwipeRefresh;
      SwipeRefreshLayout laySwipeRefresh = rootView.findViewById(id);
      if (laySwipeRefresh == null) {
        break missingId;
      }

      id = R.id.navDrawer;
      NavigationView navDrawer = rootView.findViewById(id);
      if (navDrawer == null) {
        break missingId;
      }

      id = R.id.tvAppInfo;
      TextView tvAppInfo = rootView.findViewById(id);
      if (tvAppInfo == null) {
        break missingId;
      }

      // Passes the root twice, as root and as layDrawer, so both fields refer to one object; the
      // cast requires a DrawerLayout root.
      return new ActivityDashboardBinding((DrawerLayout) rootView, container, layDrawer,
          laySwipeRefresh, navDrawer, tvAppInfo);
    }
    // Names the ID of the failed lookup, for example com.veltenia:id/navDrawer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
