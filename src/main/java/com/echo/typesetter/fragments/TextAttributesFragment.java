/*
 * Menu page for text justification and size. Button taps are forwarded to the host activity
 * through OnTextAttributesUpdatedListener, which onAttach binds and onDetach clears. The three
 * justify buttons act as a radio group by toggling their activated state. onCreateView also lights
 * the first indicator dot and reports center justification, so the host starts in that state.
 */
package com.echo.typesetter.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.echo.typesetter.R;
import com.echo.typesetter.activities.TypeSetterActivity;

public class TextAttributesFragment extends AbstractMenuFragment {

  /**
   * These values are passed to onJustificationChanged. They do not follow left-to-right order
   * (right is 0, center 1, left 2), so compare them by name, never by size.
   */
  public static final int JUSTIFICATION_CENTER = 1;
  public static final int JUSTIFICATION_RIGHT = 0;
  public static final int JUSTIFICATION_LEFT = 2;

  public static TextAttributesFragment newInstance() {
    TextAttributesFragment fragment = new TextAttributesFragment();
    return fragment;
  }

  /**
   * Set in onAttach and cleared in onDetach; every click handler assumes it is non-null, which
   * holds while the fragment is attached.
   */
  private OnTextAttributesUpdatedListener mListener;

  public TextAttributesFragment() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_text_attributes, container, false);
    // Reads the indicator views from the activity, so they must already exist in the activity's
    // layout when this page inflates.
    onPageSelected((TypeSetterActivity) getActivity());
    // Each justify handler notifies the listener first, then activates only its own button, so
    // exactly one of the three shows as chosen.
    root.findViewById(R.id.justify_left).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mListener.onJustificationChanged(JUSTIFICATION_LEFT);
        root.findViewById(R.id.justify_left).setActivated(true);
        root.findViewById(R.id.justify_center).setActivated(false);
        root.findViewById(R.id.justify_right).setActivated(false);
      }
    });

    root.findViewById(R.id.justify_center).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mListener.onJustificationChanged(JUSTIFICATION_CENTER);
        root.findViewById(R.id.justify_left).setActivated(false);
        root.findViewById(R.id.justify_center).setActivated(true);
        root.findViewById(R.id.justify_right).setActivated(false);
      }
    });

    root.findViewById(R.id.justify_right).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mListener.onJustificationChanged(JUSTIFICATION_RIGHT);
        root.findViewById(R.id.justify_right).setActivated(true);
        root.findViewById(R.id.justify_left).setActivated(false);
        root.findViewById(R.id.justify_center).setActivated(false);
      }
    });

    root.findViewById(R.id.size_minus).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // false asks the listener to shrink the text and true to grow it; the step size is left to
        // the listener.
        mListener.onTextSizeChanged(false);
      }
    });

    root.findViewById(R.id.size_plus).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mListener.onTextSizeChanged(true);
      }
    });

    // Starting state: the listener is told center and the center button is marked, so the UI and
    // the host agree before any tap.
    mListener.onJustificationChanged(JUSTIFICATION_CENTER);
    root.findViewById(R.id.justify_left).setActivated(false);
    root.findViewById(R.id.justify_center).setActivated(true);
    root.findViewById(R.id.justify_right).setActivated(false);
    return root;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Rethrown with a message naming the host, so a host that lacks the interface fails at
      // attach time rather than on the first click.
      mListener = (OnTextAttributesUpdatedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnTextAttributesUpdatedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnTextAttributesUpdatedListener {
    public void onJustificationChanged(int justificationType);

    public void onTextSizeChanged(boolean increase);

  }

  @Override
  public void onPageSelected(TypeSetterActivity act) {
    // Marks this page as first of five in the shared indicator and shows the next arrow.
    ImageView p1 = (ImageView) act.findViewById(R.id.page_1);
    ImageView p2 = (ImageView) act.findViewById(R.id.page_2);
    ImageView p3 = (ImageView) act.findViewById(R.id.page_3);
    ImageView p4 = (ImageView) act.findViewById(R.id.page_4);
    ImageView p5 = (ImageView) act.findViewById(R.id.page_5);
    ImageView next = (ImageView) act.findViewById(R.id.next);
    next.setVisibility(View.VISIBLE);
    next.setImageResource(R.drawable.next_selector);
    p1.setImageResource(R.drawable.menu_navigation_dot_active_white);
    p2.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p3.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p4.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p5.setImageResource(R.drawable.menu_navigation_dot_trans_white);
  }

}
