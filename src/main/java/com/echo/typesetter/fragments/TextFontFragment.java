/*
 * Menu page that lists fonts as sample text drawn in each typeface. setupFonts rebuilds the list
 * from Fonts.values(), showing only fonts that report themselves available, plus a "More Fonts"
 * entry while the fonts_1 preference is false. One click handler serves every entry: a Fonts tag
 * forwards the choice to OnTextFontUpdatedListener, and any other tag opens a preview of the
 * unavailable fonts with a purchase button.
 */
package com.echo.typesetter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.echo.typesetter.Fonts;
import com.echo.typesetter.R;
import com.echo.typesetter.activities.TypeSetterActivity;

public class TextFontFragment extends AbstractMenuFragment {

  public static TextFontFragment newInstance() {
    TextFontFragment fragment = new TextFontFragment();
    return fragment;
  }

  /**
   * Bound to the host activity in onAttach and cleared in onDetach.
   */
  private OnTextFontUpdatedListener mListener;

  public TextFontFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_text_font, container, false);
    // root must be set first, because setupFonts looks up the font list inside it.
    setupFonts();
    return getRoot();
  }

  /**
   * Rebuilds the list in place. It may be called only after onCreateView, since it reads root.
   */
  public void reloadFonts() {
    setupFonts();
  }

  /**
   * Dispatch goes by tag type: font rows carry their Fonts value and the purchase row carries a
   * String, so anything that is not a Fonts opens the dialog.
   */
  OnClickListener fontListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      if (!(v.getTag() instanceof Fonts)) {
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout fontList = new LinearLayout(getActivity());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp, so their size on screen varies with display density.
        lp.setMargins(40, 20, 40, 20);
        fontList.setOrientation(LinearLayout.VERTICAL);
        // The preview shows the complement of setupFonts: only the fonts not yet available, each
        // drawn in its own typeface.
        for (Fonts font : Fonts.values()) {
          if (!font.isFontAvailable(getActivity())) {
            TextView fontView = new TextView(getActivity());
            fontView.setText("Typesetter");
            fontView.setTextColor(Color.rgb(231, 231, 231));
            fontView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            fontView.setTypeface(font.getTypeFace(getActivity()));
            fontList.addView(fontView, lp);
          }
        }
        scrollView.addView(fontList);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Premium Fonts");
        builder.setView(scrollView);
        // Starts the purchase through the activity's billing helper with product id fonts_1, the
        // same key setupFonts reads from preferences; the result goes to the activity's purchase
        // listener.
        builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            ((TypeSetterActivity) getActivity()).getBillingHelper().launchPurchaseFlow(
                getActivity(), "fonts_1", 10001,
                ((TypeSetterActivity) getActivity()).getPurchaseListener(), "");
          }
        });
        // Cancel needs no action, because the dialog dismisses itself when a button is pressed.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        builder.show();
        // Returning here keeps the purchase row from reaching onFontChanged, whose cast would fail
        // on a String tag.
        return;
      }
      mListener.onFontChanged((Fonts) v.getTag());
    }
  };

  private void setupFonts() {
    LinearLayout fontList = (LinearLayout) root.findViewById(R.id.font_list);
    // Clearing first makes repeated calls replace the rows instead of appending duplicates.
    fontList.removeAllViews();
    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.setMargins(50, 5, 50, 5);

    // The lookup defaults to false, so the purchase row shows until the fonts_1 preference holds
    // true.
    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fonts_1", false)) {
      TextView buyFonts = new TextView(getActivity());
      buyFonts.setPadding(10, 10, 10, 10);
      buyFonts.setText("More Fonts");
      buyFonts.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
      buyFonts.setTextColor(Color.rgb(231, 231, 231));
      buyFonts.setTag("purchase");
      buyFonts.setOnClickListener(fontListener);
      buyFonts.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
      fontList.addView(buyFonts, lp);
    }

    for (Fonts font : Fonts.values()) {
      if (font.isFontAvailable(getActivity())) {
        TextView fontView = new TextView(getActivity());
        fontView.setText("Typesetter");
        fontView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        fontView.setTextColor(Color.rgb(231, 231, 231));
        fontView.setTypeface(font.getTypeFace(getActivity()));
        // The tag carries the Fonts value that fontListener casts back and hands to the listener.
        fontView.setTag(font);
        fontView.setOnClickListener(fontListener);
        fontList.addView(fontView, lp);
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (OnTextFontUpdatedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnTextFontUpdatedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnTextFontUpdatedListener {
    public void onFontChanged(Fonts font);

    public void onTextSizeChanged(boolean increase);

  }

  @Override
  public void onPageSelected(TypeSetterActivity act) {
    // Lights the second dot, for this page's pager position 1.
    ImageView p1 = (ImageView) act.findViewById(R.id.page_1);
    ImageView p2 = (ImageView) act.findViewById(R.id.page_2);
    ImageView p3 = (ImageView) act.findViewById(R.id.page_3);
    ImageView p4 = (ImageView) act.findViewById(R.id.page_4);
    ImageView p5 = (ImageView) act.findViewById(R.id.page_5);
    ImageView next = (ImageView) act.findViewById(R.id.next);
    next.setImageResource(R.drawable.next_selector);
    next.setVisibility(View.VISIBLE);
    p1.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p2.setImageResource(R.drawable.menu_navigation_dot_active_white);
    p3.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p4.setImageResource(R.drawable.menu_navigation_dot_trans_white);
    p5.setImageResource(R.drawable.menu_navigation_dot_trans_white);

  }
}
