// Stand-in for the Answers analytics kit (not served by any reachable registry): logs nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSearch(SearchEvent event) {
    }
}
