package com.melralor.unab.mypublishedoffers.model;

import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurVO;

/**
 * One entry of the offer form's filter list ("city" with its stateId, "industry" or "job").
 */
public class PublishFilterOfferVO extends EntrepreneurVO {

    private static final long serialVersionUID = 4658213791055280764L;
}
