/*
 * Holds one item: an id, order and title, the parsed text, eight answer lists, and
 * taken/correctAnswers state. The full constructor hands the raw "##"-delimited string to
 * parseQuestionText. After the first text piece, that method cycles through the pieces in threes:
 * a keyword stripped of its outer characters and lowercased, a piece that is dropped, then plain
 * text. getAnswer reads the answer lists by a 1-based slot number.
 */
package com.torratix.caelite.BusinessLayer;

import java.util.List;

public class TypeCQuestion {
    private int id;
    private int order;
    private String title;
    private TypeCQuestionText text;
    /**
     * Answer lists are kept by reference as passed in.
     */
    private List<String> answer1;
    private List<String> answer2;
    private List<String> answer3;
    private List<String> answer4;
    private List<String> answer5;
    private List<String> answer6;
    private List<String> answer7;
    private List<String> answer8;
    private boolean taken;
    private int correctAnswers;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves text and all answer lists null.
     */
    public TypeCQuestion(){
    }

    public TypeCQuestion(int id, int order, String title, String text, List<String> answer1, List<String> answer2, List<String> answer3, List<String> answer4, List<String> answer5, List<String> answer6, List<String> answer7, List<String> answer8, boolean taken, int correctAnswers){
        this.id = id;
        this.order = order;
        this.title = title;
        // A null text makes split throw NullPointerException here.
        this.text = parseQuestionText(text);
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.answer5 = answer5;
        this.answer6 = answer6;
        this.answer7 = answer7;
        this.answer8 = answer8;
        this.taken = taken;
        this.correctAnswers = correctAnswers;
    }

    public boolean isTaken() {
        return taken;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public TypeCQuestionText getText() {
        return text;
    }

    /**
     * Stored as given, with no parsing.
     */
    public void setText(TypeCQuestionText text) {
        this.text = text;
    }

    public List<String> getAnswer1() {
        return answer1;
    }

    public void setAnswer1(List<String> answer1) {
        this.answer1 = answer1;
    }

    public List<String> getAnswer2() {
        return answer2;
    }

    public void setAnswer2(List<String> answer2) {
        this.answer2 = answer2;
    }

    public List<String> getAnswer3() {
        return answer3;
    }

    public void setAnswer3(List<String> answer3) {
        this.answer3 = answer3;
    }

    public List<String> getAnswer4() {
        return answer4;
    }

    public void setAnswer4(List<String> answer4) {
        this.answer4 = answer4;
    }

    public List<String> getAnswer5() {
        return answer5;
    }

    public void setAnswer5(List<String> answer5) {
        this.answer5 = answer5;
    }

    public List<String> getAnswer6() {
        return answer6;
    }

    public void setAnswer6(List<String> answer6) {
        this.answer6 = answer6;
    }

    public List<String> getAnswer7() {
        return answer7;
    }

    public void setAnswer7(List<String> answer7) {
        this.answer7 = answer7;
    }

    public List<String> getAnswer8() {
        return answer8;
    }

    public void setAnswer8(List<String> answer8) {
        this.answer8 = answer8;
    }

    /**
     * Slots run 1 to 8; any other i returns null.
     */
    public List<String> getAnswer(int i){
        switch (i){
            case 1:
                return answer1;

            case 2:
                return answer2;

            case 3:
                return answer3;

            case 4:
                return answer4;

            case 5:
                return answer5;

            case 6:
                return answer6;

            case 7:
                return answer7;

            case 8:
                return answer8;

            default:
                return null;

        }
    }

    /**
     * Called from the constructor but also public; it returns a fresh TypeCQuestionText each time
     * and does not touch this.text.
     */
    public TypeCQuestionText parseQuestionText(String text){
        TypeCQuestionText questionText = new TypeCQuestionText();
        // Without a split limit, trailing empty pieces are removed before the loop sees them.
        String[] parts = text.split("##");
        // Index 0 is text, then from index 1 the pattern repeats keyword, dropped piece, text. For
        // "A##[Run]##x##B" the parts are [A, [Run], x, B], giving text "\nA", keyword "run", x
        // dropped, then text "B".
        for(int j=0; j<parts.length; j++){
            if(j==0){
                // Only the leading piece gets a newline prefix.
                questionText.addText("\n"+parts[j]);
                continue;
            }
            if(j%3==0){
                questionText.addText(parts[j]);
                continue;
            }
            if(j%3==1){
                // substring(1, length-1) drops the first and last character. A keyword piece
                // shorter than two characters makes substring throw
                // StringIndexOutOfBoundsException.
                questionText.addKeyword(parts[j].substring(1,parts[j].length()-1).toLowerCase());
                continue;
            }

        }
        return questionText;
    }

}
