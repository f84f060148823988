package com.galtaren.util;

/**
 * Sorts an array of doubles in ascending order in place: quicksort with median-of-three pivots,
 * finished by insertion sort on the short runs.
 */
public class FastQSortAlgorithm {
    /**
     * Partitions of five or fewer elements are left for the final insertion sort.
     */
    private static final int RUN = 4;

    public void sort(double[] a) {
        quickSort(a, 0, a.length - 1);
        insertionSort(a);
    }

    private void quickSort(double[] a, int lo, int hi) {
        while (hi - lo > RUN) {
            int mid = (lo + hi) >>> 1;
            // After these swaps a[lo] <= a[mid] <= a[hi], which keeps both inner scans inside the
            // range.
            if (a[mid] < a[lo]) swap(a, lo, mid);
            if (a[hi] < a[lo]) swap(a, lo, hi);
            if (a[hi] < a[mid]) swap(a, mid, hi);
            double pivot = a[mid];
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (a[i] < pivot) i++;
                while (a[j] > pivot) j--;
                if (i <= j) {
                    swap(a, i++, j--);
                }
            }
            // Recursing on the smaller side and looping on the larger keeps stack depth near
            // log2(n).
            if (j - lo < hi - i) {
                quickSort(a, lo, j);
                lo = i;
            } else {
                quickSort(a, i, hi);
                hi = j;
            }
        }
    }

    private void insertionSort(double[] a) {
        for (int i = 1; i < a.length; i++) {
            double v = a[i];
            int j = i;
            while (j > 0 && a[j - 1] > v) {
                a[j] = a[j - 1];
                j--;
            }
            a[j] = v;
        }
    }

    private static void swap(double[] a, int i, int j) {
        double t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
