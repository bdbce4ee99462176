/*
 * Callbacks telling the caller the merge finished or hit an I/O error.
 */
package com.quasavex.mergeconfiglibrary;

public interface MergeConfigListener {
    void onSuccess();

    void onFailed();
}
