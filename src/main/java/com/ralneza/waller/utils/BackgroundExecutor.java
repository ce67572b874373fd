/*
 * Runs a key-binding network request on the application's shared executor, but only if some
 * network is connected at call time; otherwise it does nothing.
 */
package com.ralneza.waller.utils;

import android.content.Context;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.network.UmengBindRequest;

public class BackgroundExecutor {

  public static void runInBackground(final Context context, final String key) {
    boolean anyConnected = NetworkUtils.isAnyNetworkConnected(context);
    if (anyConnected) {
      MagicApplication.getInstance().executor.execute(new Runnable() {
        @Override
        public void run() {
          new UmengBindRequest(context).bindUmengKey(context, key);
        }
      });
    }
  }

}
