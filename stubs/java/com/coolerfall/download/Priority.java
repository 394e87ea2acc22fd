/*
 * Replacement for the download library's request priority (com.coolerfall.download is not served by any registry).
 */
package com.coolerfall.download;

public enum Priority {
    NORMAL
}
