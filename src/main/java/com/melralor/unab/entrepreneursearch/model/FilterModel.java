package com.melralor.unab.entrepreneursearch.model;

import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurVO;

/**
 * One entry of the entrepreneur search's filter list ("city" or "industry").
 */
public class FilterModel extends EntrepreneurVO {

    private static final long serialVersionUID = 7040964417384562195L;
}
