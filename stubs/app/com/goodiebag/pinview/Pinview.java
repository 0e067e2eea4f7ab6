/*
 * Stand-in for com.goodiebag.pinview.Pinview, the PIN entry view, which no registry here serves:
 * a text field whose value is the digits typed into it.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Pinview extends EditText {
    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return getText().toString();
    }
}
