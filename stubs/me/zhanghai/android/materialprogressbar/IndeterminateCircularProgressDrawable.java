// Stand-in for the MaterialProgressBar library's IndeterminateCircularProgressDrawable, which material-dialogs names but no registry
// serves: a plain shape that material-dialogs' progress dialogs tint.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class IndeterminateCircularProgressDrawable extends GradientDrawable {
    public IndeterminateCircularProgressDrawable(Context context) {
    }
}
