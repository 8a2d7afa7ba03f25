/*
 * Ad slots: before the content starts, or after it completes.
 */
package com.fentavik.carbon.videoplayer;

public enum VideoAdType {
    PRE_ROLL,
    POST_ROLL
}
