/*
 * Callback told whether a requested permission was granted or denied, through one method for each
 * answer.
 */
package com.priralin.dailyconfesson.permision;

public interface PermissionListener {
    void onPermissionGrant();

    void onPermissionDeny();
}
