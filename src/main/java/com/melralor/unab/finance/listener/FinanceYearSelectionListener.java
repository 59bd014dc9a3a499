package com.melralor.unab.finance.listener;

import com.melralor.unab.finance.model.YearVO;

/**
 * Interface to get notified when a year has been selected.
 */
public interface FinanceYearSelectionListener {

    /**
     * Called with the YearVO the user picked.
     */
    void selectedYear(YearVO year);
}
