/*
 * Mutable record of one test as listed to the user: its id and title, whether it was taken, how
 * many answers were correct, an elapsed value and an enabled flag.
 */
package com.torratix.caelite.BusinessLayer;

public class TestData {

    private int id;
    private String title;
    /**
     * Set only by the constructors or setTaken; nothing here ties it to correctAnswers or elapsed.
     */
    private boolean taken;
    private int correctAnswers;
    private int elapsed;
    private boolean enabled;

    /**
     * Leaves elapsed at 0 and enabled at false.
     */
    public TestData(int id, String title, boolean taken, int correctAnswers){
        this.id = id;
        this.title = title;
        this.taken = taken;
        this.correctAnswers = correctAnswers;
    }

    public TestData(int id, String title, boolean taken, int correctAnswers, int elapsed, boolean enabled){
        this.id = id;
        this.title = title;
        this.taken = taken;
        this.correctAnswers = correctAnswers;
        this.elapsed = elapsed;
        this.enabled = enabled;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
