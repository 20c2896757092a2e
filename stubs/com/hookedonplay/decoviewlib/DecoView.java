// Stand-in for an arc chart view (not served): the program only declares a field of it.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.view.View;

public class DecoView extends View {
    public DecoView(Context context) {
        super(context);
    }
}
