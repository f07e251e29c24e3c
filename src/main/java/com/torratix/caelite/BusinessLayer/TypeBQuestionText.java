package com.torratix.caelite.BusinessLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The text pieces of a passage, in order; a gap stands between each piece and the next.
 */
public class TypeBQuestionText {
    private List<String> text = new ArrayList<>();

    public void addText(String piece) {
        text.add(piece);
    }

    public List<String> getText() {
        return text;
    }
}
