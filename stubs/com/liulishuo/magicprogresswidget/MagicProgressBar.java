// Stand-in for a progress bar view (not served): the program only declares a field of it.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.view.View;

public class MagicProgressBar extends View {
    public MagicProgressBar(Context context) {
        super(context);
    }
}
