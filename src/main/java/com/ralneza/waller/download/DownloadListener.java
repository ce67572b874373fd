/*
 * Callback contract through which download tasks report a saved file's path or a failure.
 */
package com.ralneza.waller.download;

import com.ralneza.waller.bean.EffectResItem;

public interface DownloadListener {

    void onSuccess(EffectResItem effect, String localPath);

    void onFailed();

}
