/*
 * Base class for the menu pages. It holds the root view that each subclass inflates in
 * onCreateView, and it requires every page to update the pager indicator when the page is shown.
 */
package com.echo.typesetter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.echo.typesetter.activities.TypeSetterActivity;

public abstract class AbstractMenuFragment extends Fragment {

  View root;
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
  
  public View getRoot() {
    return root;
  }
  
  public abstract void onPageSelected(TypeSetterActivity act);
}
