// Stand-in for the maker's library LibInitializer: the stand-in library has nothing to set up.
package com.obralix.lib;

import android.content.Context;

public class LibInitializer {
    public static void init(Context context) {
    }
}
