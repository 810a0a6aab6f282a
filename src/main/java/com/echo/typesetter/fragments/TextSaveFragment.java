/*
 * Last menu page, with save, share and begin-new buttons. One listener serves all three: it
 * switches on the clicked view's id and calls the matching method of OnSaveShareBeginNewListener,
 * which the host activity must implement. Its onPageSelected hides the next arrow, since no page
 * follows this one.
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

import java.io.File;

public class TextSaveFragment extends AbstractMenuFragment {

  private OnSaveShareBeginNewListener mShareSaveBeginNewListener;

  public static TextSaveFragment newInstance() {
    TextSaveFragment fragment = new TextSaveFragment();
    return fragment;
  }

  public TextSaveFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Unlike the other pages, a host that lacks the interface gets the plain ClassCastException
    // here, with no added message.
    mShareSaveBeginNewListener = (OnSaveShareBeginNewListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_text_save, container, false);

    ImageView saveButton = (ImageView) root.findViewById(R.id.saveView);
    ImageView shareButton = (ImageView) root.findViewById(R.id.shareView);
    ImageView beginNewButton = (ImageView) root.findViewById(R.id.beginNewView);

    saveButton.setOnClickListener(forwardListener);
    shareButton.setOnClickListener(forwardListener);
    beginNewButton.setOnClickListener(forwardListener);
    return getRoot();
  }

  @Override
  public void onDetach() {
    // The reference is dropped on detach, so the fragment keeps no hold on the old activity.
    mShareSaveBeginNewListener = null;
    super.onDetach();
  }

  OnClickListener forwardListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.shareView:
          mShareSaveBeginNewListener.onShare();
          break;
        case R.id.saveView:
          mShareSaveBeginNewListener.onSave();
          break;
        // Any id other than share or save, here beginNewView, starts a new piece; any further
        // button wired to this listener would also land here.
        default:
          mShareSaveBeginNewListener.onBeginNew();
          break;
      }
    }
  };

  public interface OnSaveShareBeginNewListener {
    /**
     * Returns a File, but forwardListener ignores the returned value.
     */
    public File onSave();

    public void onShare();

    public void onBeginNew();
  }

  @Override
  public void onPageSelected(TypeSetterActivity act) {
    ImageView p1 = (ImageView) act.findViewById(R.id.page_1);
    ImageView p2 = (ImageView) act.findViewById(R.id.page_2);
    ImageView p3 = (ImageView) act.findViewById(R.id.page_3);
    ImageView p4 = (ImageView) act.findViewById(R.id.page_4);
    ImageView p5 = (ImageView) act.findViewById(R.id.page_5);
    ImageView next = (ImageView) act.findViewById(R.id.next);
    // Set to GONE rather than INVISIBLE; each of the other four pages sets it back to VISIBLE in
    // its own onPageSelected.
    next.setVisibility(View.GONE);
    p1.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p2.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p3.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p4.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p5.setImageResource(R.drawable.menu_navigation_dot_active_white);
  }

}
