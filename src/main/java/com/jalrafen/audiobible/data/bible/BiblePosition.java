/*
 * A mutable triple of public numbers. copy() gives an independent instance, so code that adjusts a
 * position, such as Bible.map(), leaves the original alone.
 */
package com.jalrafen.audiobible.data.bible;

/**
 * A place in a bible. All three numbers are zero-based.
 */
public class BiblePosition {
    public int book;
    public int chapter;
    public int verse;

    public BiblePosition(int book, int chapter, int verse) {
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
    }

    public BiblePosition copy() {
        return new BiblePosition(book, chapter, verse);
    }
}
