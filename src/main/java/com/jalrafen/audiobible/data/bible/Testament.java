/*
 * Parses one testament object of bible.def from the JsonReader that Bible.loadBible() passes
 * along, and leaves the reader after the object. Books are read in file order, which is the order
 * Bible uses to number books across testaments.
 */
package com.jalrafen.audiobible.data.bible;

import android.util.JsonReader;

import com.jalrafen.audiobible.data.MissingPropertyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One testament of a Bible, read from a JSON object of bible.def.
 */
public class Testament {
    private final Bible _bible;
    /**
     * Stays null when the object has no name key; no key is required here.
     */
    private String _name;
    /**
     * False when the object has no "exclusiveaudio" key.
     */
    private boolean _exclusiveAudio;
    private final List<Book> _books = new ArrayList<>();

    Testament(JsonReader jr, Bible bible) throws MissingPropertyException, IOException {
        _bible = bible;

        jr.beginObject();

        while (jr.hasNext()) {
            switch (jr.nextName()) {
                case "name":
                    _name = jr.nextString();
                    break;

                case "exclusiveaudio":
                    _exclusiveAudio = jr.nextBoolean();
                    break;

                case "books":
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // Each Book consumes its own object, so hasNext() here sees either the
                        // next book or the end of the array.
                        _books.add(new Book(jr, this));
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

    public Bible getBible() {
        return _bible;
    }

    public String getName() {
        return _name;
    }

    /**
     * Whether this testament's audio belongs to its bible alone rather than to the shared folder.
     */
    public boolean audioIsExclusive() {
        return _exclusiveAudio;
    }

    public List<Book> getBooks() {
        return _books;
    }
}
