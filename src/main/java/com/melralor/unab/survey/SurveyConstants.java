package com.melralor.unab.survey;

/**
 * Kinds of survey list: general, professor evaluation, the professor's self-evaluation and the
 * director's evaluation. The type travels in the "com.melralor.unab.content" map that starts
 * SurveyActivity.
 */
public class SurveyConstants {

    public enum TYPE {
        SURVEY_GENERAL,
        SURVEY_PROFESSOR,
        SURVEY_AUTO,
        SURVEY_DIRECTOR
    }
}
