/*
 * Stand-in for tess-two's TessBaseAPI, whose native library can't load here: the members the app
 * calls, handing the recognition to Debian's Tesseract, the `tesseract` command with TSV output.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TessBaseAPI {
    /** The levels of a page that the result iterator reads. */
    public static final class PageIteratorLevel {
        public static final int RIL_TEXTLINE = 2;
        public static final int RIL_WORD = 3;
    }

    private File tessdata;
    private String language;
    private Bitmap image;
    private List<String[]> rows = new ArrayList<>();

    /** datapath holds the tessdata folder; language is one code or several joined by '+'. */
    public boolean init(String datapath, String language) {
        File dir = new File(datapath, "tessdata");
        for (String code : language.split("\\+")) {
            if (!new File(dir, code + ".traineddata").isFile()) {
                return false;
            }
        }
        tessdata = dir;
        this.language = language;
        return true;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** Recognises the image: its words, a space between words and a line break after each line. */
    public String getUTF8Text() {
        try {
            File png = File.createTempFile("ocr", ".png");
            try {
                try (FileOutputStream out = new FileOutputStream(png)) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "--tessdata-dir",
                        tessdata.getPath(), "-l", language, "-c", "tessedit_create_tsv=1").redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (process.waitFor() != 0) {
                    throw new IllegalStateException("tesseract exited with " + process.exitValue());
                }
                // level page block paragraph line word left top width height confidence text
                rows = new ArrayList<>();
                StringBuilder text = new StringBuilder();
                for (String line : tsv.split("\n")) {
                    String[] row = line.split("\t", -1);
                    if (row.length != 12) {
                        continue;
                    }
                    if (row[0].equals("4")) {
                        rows.add(row);
                        text.append(text.length() > 0 ? "\n" : "");
                    } else if (row[0].equals("5") && !row[11].isBlank()) {
                        rows.add(row);
                        text.append(row[11]).append(' ');
                    }
                }
                return text.toString();
            } finally {
                png.delete();
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("tesseract could not run", e);
        }
    }

    public ResultIterator getResultIterator() {
        // Before any getUTF8Text, or after end, this gives an iterator over no words, unlike
        // tess-two, which returns null when nothing has been recognised.
        return new ResultIterator(rows);
    }

    public void end() {
        tessdata = null;
        image = null;
        rows = new ArrayList<>();
    }
}
