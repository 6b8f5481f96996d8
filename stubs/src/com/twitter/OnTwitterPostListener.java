// Stand-in for the Twitter share library's post listener: result 0 = posted, 1 = cancelled.
package com.twitter;

public interface OnTwitterPostListener {
    void onPost(int result, String twitterLocation);
}
