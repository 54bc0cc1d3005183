// Stand-in for the MaterialProgressBar library's IndeterminateHorizontalProgressDrawable, which material-dialogs names but no registry
// serves: a plain shape that material-dialogs' progress dialogs tint.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class IndeterminateHorizontalProgressDrawable extends GradientDrawable {
    public IndeterminateHorizontalProgressDrawable(Context context) {
    }
}
