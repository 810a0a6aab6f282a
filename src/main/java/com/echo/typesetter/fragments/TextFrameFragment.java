/*
 * Menu page of frame choices. onCreateView attaches one shared click handler to the view of every
 * Frames value. The handler maps the clicked view's id back to its Frames value and passes it to
 * OnTextFrameUpdatedListener, which onAttach binds and onDetach clears. On ICE_CREAM_SANDWICH_MR1
 * and lower the frame2 view is hidden.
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

import com.echo.typesetter.Frames;
import com.echo.typesetter.R;
import com.echo.typesetter.activities.TypeSetterActivity;

public class TextFrameFragment extends AbstractMenuFragment {

  public static TextFrameFragment newInstance() {
    TextFrameFragment fragment = new TextFrameFragment();
    return fragment;
  }

  private OnTextFrameUpdatedListener mListener;

  public TextFrameFragment() {

  }

  /**
   * Relies on each Frames value having its own view id, so that getByView can recover the value
   * from v.getId().
   */
  OnClickListener frameClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      Frames frame = Frames.getByView(v.getId());
      mListener.onFrameChanged(frame);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_text_frames, container, false);
    // This changes only visibility; frame2 still gets its handler in the loop below.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      root.findViewById(R.id.frame2).setVisibility(View.GONE);
    }
    // Every Frames view id must exist in this layout, otherwise findViewById returns null and
    // setting the listener throws.
    for (Frames frame : Frames.values()) {
      root.findViewById(frame.getViewId()).setOnClickListener(frameClickListener);
    }
    return getRoot();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails at attach, with a message naming the host, if the host does not implement the
      // interface.
      mListener = (OnTextFrameUpdatedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnTextFrameUpdatedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnTextFrameUpdatedListener {
    public void onFrameChanged(Frames frame);
  }

  @Override
  public void onPageSelected(TypeSetterActivity act) {
    ImageView p1 = (ImageView) act.findViewById(R.id.page_1);
    ImageView p2 = (ImageView) act.findViewById(R.id.page_2);
    ImageView p3 = (ImageView) act.findViewById(R.id.page_3);
    ImageView p4 = (ImageView) act.findViewById(R.id.page_4);
    ImageView p5 = (ImageView) act.findViewById(R.id.page_5);
    ImageView next = (ImageView) act.findViewById(R.id.next);
    next.setImageResource(R.drawable.next_selector);
    next.setVisibility(View.VISIBLE);
    p1.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p2.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p3.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    // Lights the fourth dot, matching this page's pager position 3.
    p4.setImageResource(R.drawable.menu_navigation_dot_active_white);
    p5.setImageResource(R.drawable.menu_navigation_dot_trans_white);

  }
}
