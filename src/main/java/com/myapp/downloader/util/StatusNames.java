/*
 * Two static lookup tables that map numeric status codes to display names, filled once when the
 * class loads.
 */
package com.myapp.downloader.util;

import android.util.SparseArray;

public final class StatusNames {
    public static SparseArray<String> rankStatusNames    = new SparseArray<String>();
    public static SparseArray<String> beatmapStatusNames = new SparseArray<String>();

    static {
        // The two tables use different codes: 3 is "Ranked / Approved" here but "Qualified" in
        // beatmapStatusNames, and 0 is "Ranked" here but "Pending" there. For a code not listed,
        // get returns null.
        rankStatusNames.put(0, "Ranked");
        rankStatusNames.put(3, "Ranked / Approved");
        rankStatusNames.put(6, "Approved");
        rankStatusNames.put(7, "Unranked");
        rankStatusNames.put(8, "Qualified");

        beatmapStatusNames.put(-2, "Graveyard");
        beatmapStatusNames.put(-1, "WIP");
        beatmapStatusNames.put(0, "Pending");
        beatmapStatusNames.put(1, "Ranked");
        beatmapStatusNames.put(2, "Approved");
        beatmapStatusNames.put(3, "Qualified");
    }
}
