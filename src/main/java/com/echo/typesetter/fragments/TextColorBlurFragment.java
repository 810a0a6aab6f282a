/*
 * Menu page for text color and blur. The color row hands off to the activity's showColorPicker,
 * while the blur steps go to OnTextBlurUpdatedListener, which onAttach binds and onDetach clears.
 * On ICE_CREAM_SANDWICH_MR1 and lower API levels the blur row is hidden and its buttons get no
 * handlers.
 */
package com.echo.typesetter.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.echo.typesetter.R;
import com.echo.typesetter.activities.TypeSetterActivity;

public class TextColorBlurFragment extends AbstractMenuFragment {

  public static TextColorBlurFragment newInstance() {
    TextColorBlurFragment fragment = new TextColorBlurFragment();
    return fragment;
  }

  private OnTextBlurUpdatedListener mListener;

  public TextColorBlurFragment() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_text_color, container, false);
    // Lights the third dot, matching this page's pager position 2.
    onPageSelected((TypeSetterActivity) getActivity());
    root.findViewById(R.id.colorpicker_holder).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The activity is fetched at click time instead of being stored, so the handler uses
        // whichever activity hosts the fragment at that moment.
        TypeSetterActivity act = (TypeSetterActivity) getActivity();
        act.showColorPicker();
      }
    });

    // Example: with SDK_INT equal to ICE_CREAM_SANDWICH_MR1 the row is removed from the layout
    // (GONE, not just invisible); on any later level the handlers below are set instead.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      root.findViewById(R.id.blur_holder).setVisibility(View.GONE);
    } else {
      root.findViewById(R.id.blur_minus).setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // false asks for less blur here, while the plus handler passes true for more.
            mListener.onTextBlurChanged(false);
          } else {
            Toast.makeText(v.getContext(), "Unable on pre ICS?", Toast.LENGTH_LONG).show();
          }
        }
      });
      root.findViewById(R.id.blur_plus).setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mListener.onTextBlurChanged(true);
          } else {
            Toast.makeText(v.getContext(), "Unable on pre ICS?", Toast.LENGTH_LONG).show();
          }
        }
      });
    }
    return root;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The cast fails at attach if the host lacks the interface, and the message names both the
      // host and the missing interface.
      mListener = (OnTextBlurUpdatedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnTextBlurUpdatedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnTextBlurUpdatedListener {
    public void onTextBlurChanged(boolean increase);

  }

  @Override
  public void onPageSelected(TypeSetterActivity act) {
    ImageView p1 = (ImageView) act.findViewById(R.id.page_1);
    ImageView p2 = (ImageView) act.findViewById(R.id.page_2);
    ImageView p3 = (ImageView) act.findViewById(R.id.page_3);
    ImageView p4 = (ImageView) act.findViewById(R.id.page_4);
    ImageView p5 = (ImageView) act.findViewById(R.id.page_5);
    ImageView next = (ImageView) act.findViewById(R.id.next);
    // The next arrow stays visible because this is not the last page.
    next.setVisibility(View.VISIBLE);
    next.setImageResource(R.drawable.next_selector);
    p1.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p2.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p3.setImageResource(R.drawable.menu_navigation_dot_active_white);
    p4.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p5.setImageResource(R.drawable.menu_navigation_dot_trans_white);
  }
}
