/*
 * Callback that hands an implementer an insertion-ordered, duplicate-free set of Integer ids.
 */
package com.belmeRa.qrcodescanner.Activity;

import java.util.LinkedHashSet;

public interface ForStudentIDArray {
    void passStudentIds(LinkedHashSet<Integer> myStudentArray);
}
