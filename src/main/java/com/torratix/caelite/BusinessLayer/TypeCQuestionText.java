package com.torratix.caelite.BusinessLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The text pieces of a word formation passage, and the keyword given at each gap between them.
 */
public class TypeCQuestionText extends TypeBQuestionText {
    private List<String> keywords = new ArrayList<>();

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
