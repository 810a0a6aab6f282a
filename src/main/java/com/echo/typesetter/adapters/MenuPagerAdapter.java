/*
 * Supplies the five menu pages to a view pager from one fixed list that the constructor builds
 * once. Callers can also reach the font page directly, for example to rebuild its list. The page
 * order here matches the indicator dot that each page lights in its own onPageSelected.
 */
package com.echo.typesetter.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.echo.typesetter.activities.TypeSetterActivity;
import com.echo.typesetter.fragments.AbstractMenuFragment;
import com.echo.typesetter.fragments.TextAttributesFragment;
import com.echo.typesetter.fragments.TextColorBlurFragment;
import com.echo.typesetter.fragments.TextFontFragment;
import com.echo.typesetter.fragments.TextFrameFragment;
import com.echo.typesetter.fragments.TextSaveFragment;

import java.util.ArrayList;

public class MenuPagerAdapter extends FragmentPagerAdapter {

  TypeSetterActivity act;
  ArrayList<AbstractMenuFragment> frags;

  public MenuPagerAdapter(TypeSetterActivity act) {
    super(act.getSupportFragmentManager());
    this.act = act;
    // The order of the adds below is the pager order: position 0 is attributes, 1 font, 2 color
    // and blur, 3 frame, 4 save.
    frags = new ArrayList<AbstractMenuFragment>();
    TextAttributesFragment textAttrFrag = new TextAttributesFragment();
    TextFontFragment textFontFrag = new TextFontFragment();
    TextColorBlurFragment textColorFrag = new TextColorBlurFragment();
    TextFrameFragment textFrameFrag = new TextFrameFragment();
    TextSaveFragment textSaveFrag = new TextSaveFragment();
    frags.add(textAttrFrag);
    frags.add(textFontFrag);
    frags.add(textColorFrag);
    frags.add(textFrameFrag);
    frags.add(textSaveFrag);
  }

  /**
   * Finds the font page in the list by type, so callers can reach it, for example to call
   * reloadFonts.
   */
  public TextFontFragment getFontFragment() {
    for (AbstractMenuFragment m : frags) {
      if (m instanceof TextFontFragment) {
        return (TextFontFragment) m;
      }
    }
    return null;
  }

  @Override
  public Fragment getItem(int position) {
    // Position runs from 0 to 4, and the same instance built in the constructor is handed back on
    // every call.
    return frags.get(position);
  }

  @Override
  public int getCount() {
    return frags.size();
  }

}
