/*
 * Stand-in for tess-two's ResultIterator (with the PageIterator members it inherits): walks the
 * words of the stand-in TessBaseAPI's last recognition. It steps word by word whatever the level;
 * getBoundingRect gives the word's text line for level RIL_TEXTLINE, else the word.
 */
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ResultIterator {
    private final List<String[]> words = new ArrayList<>();
    private final List<String[]> lines = new ArrayList<>();
    private int index;

    /** rows: Tesseract's TSV rows of lines (level 4), each followed by its words (level 5). */
    ResultIterator(List<String[]> rows) {
        String[] line = null;
        for (String[] row : rows) {
            if (row[0].equals("4")) {
                line = row;
            } else {
                words.add(row);
                lines.add(line);
            }
        }
    }

    public void begin() {
        index = 0;
    }

    public boolean next(int level) {
        index++;
        return index < words.size();
    }

    public String getUTF8Text(int level) {
        // Here getUTF8Text and confidence ignore the level and always read the current word,
        // unlike tess-two, which gives the text and confidence of the element at the level asked
        // for.
        return index < words.size() ? words.get(index)[11] : null;
    }

    public float confidence(int level) {
        return Float.parseFloat(words.get(index)[10]);
    }

    public Rect getBoundingRect(int level) {
        String[] row = level == TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE ? lines.get(index) : words.get(index);
        int left = Integer.parseInt(row[6]);
        int top = Integer.parseInt(row[7]);
        return new Rect(left, top, left + Integer.parseInt(row[8]), top + Integer.parseInt(row[9]));
    }

    public void delete() {
        words.clear();
        lines.clear();
    }
}
