package com.melralor.unab.jobportal.Model;

import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurVO;

/**
 * One entry of the job portal's filter list ("state", "industry" or "job").
 */
public class JobPortalSearchVO extends EntrepreneurVO {

    private static final long serialVersionUID = -3303185947409518621L;
}
