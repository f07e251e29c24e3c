package com.torratix.caelite.BusinessLayer;

/**
 * The sentence a key word transformation is completed in: part1, the gap that must use the
 * keyword, then part2.
 */
public class TypeDAnswerSentence {
    private String part1;
    private String keyword;
    private String part2;

    public String getPart1() {
        return part1;
    }

    public void setPart1(String part1) {
        this.part1 = part1;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPart2() {
        return part2;
    }

    public void setPart2(String part2) {
        this.part2 = part2;
    }
}
