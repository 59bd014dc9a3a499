package com.melralor.unab.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Amounts of the finance screens, in whole pesos.
 */
public class FinanceUtils {

    /**
     * The sum as the server writes its Display amounts: "$" and dots between thousands, e.g.
     * 1234567 gives "$1.234.567".
     */
    public static String convertSumIntoAmount(long sum) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("$#,##0", symbols).format(sum);
    }
}
