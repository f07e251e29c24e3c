package com.torratix.caelite.BusinessLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One multiple choice cloze test. Each gap's stored list holds the correct answer first, then the
 * four options in display order, for example "made#did#made#took#got".
 */
public class TypeAQuestion {
    private String title;
    private TypeBQuestionText text = new TypeBQuestionText();
    private List<List<String>> options = new ArrayList<>();
    private List<String> answers = new ArrayList<>();

    public TypeAQuestion(){
    }

    public TypeAQuestion(int id, int order, String title, String text, List<String> sentenceBlocks, List<List<String>> answers){
        this.title = title;
        // Piece 0 is the text before gap 1, piece k the block after gap k.
        this.text.addText(text);
        for (String block : sentenceBlocks)
            this.text.addText(block);
        for (List<String> answer : answers) {
            this.answers.add(answer.get(0));
            this.options.add(answer.subList(1, answer.size()));
        }
    }

    public String getTitle() {
        return title;
    }

    public TypeBQuestionText getText() {
        return text;
    }

    public List<List<String>> getOptions() {
        return options;
    }

    public List<String> getAnswers() {
        return answers;
    }
}
