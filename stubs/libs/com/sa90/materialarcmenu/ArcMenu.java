// Stand-in for the ArcMenu library (not served by any reachable registry): a plain container
// for the multi-select buttons that the layouts put inside it; they show while it is visible.
package com.sa90.materialarcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ArcMenu extends LinearLayout {

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
