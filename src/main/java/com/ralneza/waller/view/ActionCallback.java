/*
 * Declares one no-argument callback that callers run after handling an event.
 */
package com.ralneza.waller.view;

/**
 * 某个事件处理后的的一个回调
 */
public interface ActionCallback {
    void execute2();
}
