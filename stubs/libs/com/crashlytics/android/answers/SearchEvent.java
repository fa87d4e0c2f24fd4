// Stand-in for the Answers analytics kit (not served by any reachable registry): a search event.
package com.crashlytics.android.answers;

public class SearchEvent {

    public SearchEvent putQuery(String query) {
        return this;
    }
}
