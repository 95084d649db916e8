// FoliaLib replacement (com.tcoded.folialib): a scheduled task.
package com.tcoded.folialib.wrapper.task;

public interface WrappedTask {
    void cancel();
}
