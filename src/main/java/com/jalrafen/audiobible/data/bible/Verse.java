/*
 * Takes a verse element's html and keeps its number and its plain text. For example, <verse
 * id="3">In the <b>beginning</b></verse> gives 3 and "In the beginning".
 */
package com.jalrafen.audiobible.data.bible;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One verse of a chapter's html: "<verse id="N">text</verse>".
 */
public class Verse {
    private static final Pattern ID = Pattern.compile("id=\"?(\\d+)");

    private final int _number;
    private final String _text;

    public Verse(Chapter chapter, String html) {
        Matcher matcher = ID.matcher(html);
        // The quote is optional in the pattern, and the first match anywhere in the html is used.
        // Without any id the number is 0.
        _number = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
        _text = html.replaceAll("<[^>]*>", "").trim();
    }

    public int getNumber() {
        return _number;
    }

    public String getText() {
        return _text;
    }
}
