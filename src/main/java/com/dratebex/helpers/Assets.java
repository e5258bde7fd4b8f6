/*
 * Computes a loan's due date by adding NUM_LOAN_DURATION_DAYS (9) calendar days to the loan date,
 * rolling over month and year ends.
 */
package com.dratebex.helpers;

import java.util.Calendar;
import java.util.Date;

public final class Assets {

    public static int NUM_LOAN_DURATION_DAYS = 9;

    public static Date getDueDate(Date loanDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(loanDate);
        calendar.add(Calendar.DAY_OF_MONTH, NUM_LOAN_DURATION_DAYS);
        return calendar.getTime();
    }
}
