package com.priravan.download.lib;

import com.priravan.common.async.CommonTaskExecutor;

/**
 * Background executor of the download library; runs on {@link CommonTaskExecutor}.
 */
public class AnzhiCommonTaskExecutor {

    public static void execute(Runnable runnable) {
        CommonTaskExecutor.execute(runnable);
    }
}
