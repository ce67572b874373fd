package com.ralneza.waller.utils;

import android.content.Context;
import android.os.Handler;

import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.network.PraiseMomentsRequest;

/**
 * Runs a moment praise request on the application executor when a network is connected; offline
 * nothing is sent. The request reports to handler: successWhat with arg1 = action, or failureWhat
 * with the server's msg.
 */
public class NetworkTaskRunner {

  /**
   * action is 0 to praise the moment and 1 to cancel the praise.
   */
  public static void fetchWhenOnline(final Context context, final String momentId, final int action,
                                     final Handler handler, final int successWhat, final int failureWhat) {
    if (NetworkUtils.isAnyNetworkConnected(context)) {
      MagicApplication.getInstance().executor.execute(new Runnable() {
        @Override
        public void run() {
          new PraiseMomentsRequest(context, handler, successWhat, failureWhat).praiseMoments(momentId, action);
        }
      });
    }
  }

}
