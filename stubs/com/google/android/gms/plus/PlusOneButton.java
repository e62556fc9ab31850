// Stand-in for the +1 button of a sign-in service (not rebuilt here): a plain button labelled +1.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(String url, int activityRequestCode) {
        // The sign-in service would tie the button to url here; the stand-in has nothing to tie.
    }
}
