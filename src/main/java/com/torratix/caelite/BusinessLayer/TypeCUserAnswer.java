package com.torratix.caelite.BusinessLayer;

import java.util.Arrays;

/**
 * The user's answers to the eight gaps of a test, "" while a gap is empty.
 */
public class TypeCUserAnswer {
    private String[] answers = new String[8];

    public TypeCUserAnswer() {
        Arrays.fill(answers, "");
    }

    public String[] getAnswers() {
        return answers;
    }
}
