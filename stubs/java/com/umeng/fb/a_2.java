// Stand-in for the Umeng feedback agent (obfuscated name kept): no feedback server to sync with.
package com.umeng.fb;

import android.content.Context;

public class a_2 {

    public a_2(Context context) {
    }

    /** Syncs the conversation: nothing to fetch without the feedback server. */
    public void c() {
    }

    /** Turns on audio replies: not offered. */
    public void i() {
    }

    /** Turns on reply notifications: no push channel. */
    public void j() {
    }

    /** Uploads the user's info: no feedback server to send it to. */
    public void n() {
    }
}
