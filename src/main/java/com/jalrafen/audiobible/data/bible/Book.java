/*
 * Parses one book object of bible.def from a shared JsonReader. It expects the reader at the
 * object's start and leaves it just past the object's end, so the enclosing Testament can go on
 * with the next book. Keys other than name and chapters are skipped, and no key is required, so a
 * book without a name keeps null.
 */
package com.jalrafen.audiobible.data.bible;

import android.util.JsonReader;

import com.jalrafen.audiobible.data.MissingPropertyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One book of a Testament, read from a JSON object of bible.def.
 */
public class Book {
    /**
     * Back reference, set by the Testament that reads this book.
     */
    private final Testament _testament;
    private String _name;
    private final List<Chapter> _chapters = new ArrayList<>();

    Book(JsonReader jr, Testament testament) throws MissingPropertyException, IOException {
        _testament = testament;

        jr.beginObject();

        while (jr.hasNext()) {
            switch (jr.nextName()) {
                case "name":
                    _name = jr.nextString();
                    break;

                case "chapters":
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // Chapters keep file order, so a chapter's list index is the chapter
                        // number that BiblePosition uses.
                        _chapters.add(new Chapter(jr, this));
                    }
                    jr.endArray();
                    break;

                default:
                    jr.skipValue();
                    break;
            }
        }

        jr.endObject();
    }

    public Testament getTestament() {
        return _testament;
    }

    public String getName() {
        return _name;
    }

    public List<Chapter> getChapters() {
        return _chapters;
    }
}
