/*
 * A plain holder for one option's name, its selected flag and its type. It implements Serializable
 * because each SurveyQuestionVO keeps a list of these options, and that question is written to a
 * file along with it.
 */
package com.melralor.unab.survey.model;

import java.io.Serializable;

/**
 * One option of a choice question; type is the question's qtype.
 */
public class SurveyOptionVO implements Serializable {

    /**
     * Keeping this number fixed lets a saved question cache still be read after compatible changes
     * to the class. If the number changes, reading the old file fails with an IOException, and the
     * loaded cache starts empty.
     */
    private static final long serialVersionUID = 7719024536618203946L;
    private String optionName;
    private boolean optionSelected;
    private String type;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
