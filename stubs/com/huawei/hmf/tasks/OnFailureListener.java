/* Stand-in for Huawei ML Kit image segmentation (not served here): the foreground is the frame with the
 * pixels close to its border colour made transparent. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
