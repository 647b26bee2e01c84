/*
 * Orders files by name ignoring case by uppercasing both names before comparing, so "beta" sorts
 * before "Gamma".
 */
package com.myapp.downloader.widget;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    final FileBrowser browser;

    FileNameComparator(FileBrowser browser) {
        super();
        this.browser = browser;
    }

    public final int compare(Object lhs, Object rhs) {
        File fileOne = (File)lhs;
        File fileTwo = (File)rhs;
        return fileOne.getName().toUpperCase().compareTo(fileTwo.getName().toUpperCase());
    }

}
