/*
 * Chooses the listing a load task requests: popular, search or recently added.
 */
package com.myapp.downloader.activity;

public enum ListType {
    TYPE_POPULAR, TYPE_SEARCH, TYPE_RECENTLY_ADDED;
    
    private ListType() {
    }
}
