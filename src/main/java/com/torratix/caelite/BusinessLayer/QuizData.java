/*
 * Maps each quiz type to its display name.
 */
package com.torratix.caelite.BusinessLayer;

public class QuizData {
    public static enum QuizType {TYPE_A, TYPE_B, TYPE_C, TYPE_D};

    public static String getQuizName(QuizType type){
        switch (type){
            case TYPE_A:
                return "Multiple choice cloze";

            case TYPE_B:
                return "Open cloze";

            case TYPE_C:
                return "Word formation";

            // Reached only by TYPE_D; a null type instead throws NullPointerException at the
            // switch.
            default:
                return "Key word transformations";
        }
    }
}
