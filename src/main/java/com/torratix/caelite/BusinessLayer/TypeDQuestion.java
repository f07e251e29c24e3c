/*
 * Holds one item with id, order, title, taken, correctAnswers and elapsed. It also keeps lists of
 * question strings, of parsed answer sentences, and two lists of answer lists, which callers fill
 * after construction. The static parseAnswerSentence splits a "##"-delimited string into a
 * TypeDAnswerSentence: the text before, a lowercased keyword, and the text after.
 */
package com.torratix.caelite.BusinessLayer;

import java.util.ArrayList;
import java.util.List;

public class TypeDQuestion {
    private int id;
    private int order;
    private String title;
    private List<String> questions;
    private List<TypeDAnswerSentence> answerSentences;
    private List<List<String>> firstAnswers;
    private List<List<String>> secondAnswers;
    private boolean taken;
    private int correctAnswers;
    private int elapsed;

    /**
     * Leaves all four lists null, unlike the full constructor.
     */
    public TypeDQuestion(){
    }

    public TypeDQuestion(int id, int order, String title, boolean taken, int correctAnswers, int elapsed){
        this.id = id;
        this.order = order;
        this.title = title;
        this.taken = taken;
        this.correctAnswers = correctAnswers;
        this.elapsed = elapsed;

        // Lists start empty so callers can add to them straight away; the getters return these
        // same list objects.
        this.questions = new ArrayList<>();
        this.answerSentences = new ArrayList<>();
        this.firstAnswers = new ArrayList<>();
        this.secondAnswers = new ArrayList<>();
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public List<TypeDAnswerSentence> getAnswerSentences() {
        return answerSentences;
    }

    public void setAnswerSentences(List<TypeDAnswerSentence> answerSentences) {
        this.answerSentences = answerSentences;
    }

    public List<List<String>> getFirstAnswers() {
        return firstAnswers;
    }

    public void setFirstAnswers(List<List<String>> firstAnswers) {
        this.firstAnswers = firstAnswers;
    }

    public List<List<String>> getSecondAnswers() {
        return secondAnswers;
    }

    public void setSecondAnswers(List<List<String>> secondAnswers) {
        this.secondAnswers = secondAnswers;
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

    public int getElapsed() {
        return elapsed;
    }
    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public static TypeDAnswerSentence parseAnswerSentence(String text){
        TypeDAnswerSentence sentence = new TypeDAnswerSentence();
        // The -1 limit keeps trailing empty strings. "He ##RUN##" splits to ["He ", "RUN", ""], so
        // parts[2] exists and part2 becomes "". Without the limit the array would have two
        // elements and parts[2] would throw.
        String[] parts = text.split("##", -1);

        //parts[0] - (part1) some text, parts[1] - (keyword), parts[2] - (part2) some text, "" when the keyword ends it

        sentence.setPart1(parts[0]);
        // With no "##" marker this line throws ArrayIndexOutOfBoundsException, and with one marker
        // the next line does. Pieces after a third marker are ignored.
        sentence.setKeyword(parts[1].toLowerCase());
        sentence.setPart2(parts[2]);

        return sentence;
    }

}
