/*
 * Holds MAX_BOOK_COUNT, a public mutable static limit of 9.
 */
package com.dratebex.helpers;

public final class Quotas {

    public static long MAX_BOOK_COUNT = 9;
}
