package com.brisaro.eventapple;

import android.support.v4.app.Fragment;

/**
 * Drawer section 3. ActivityHome makes it but shows the language dialog for that entry instead.
 */
public class FragmentMenu3 extends Fragment {

}
