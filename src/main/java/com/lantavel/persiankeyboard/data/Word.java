/*
 * Holds one dictionary row: its id, the word and its meaning, as public fields with setters and
 * getters.
 */
package com.lantavel.persiankeyboard.data;

public class Word {

    public String word;
    public int wordId;
    public String meaning;

    public String getMeaning() {
        return meaning;
    }

    public String getWord() {
        return word;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        // The labels differ from the field names, e.g. DataSave{id=3, date='salam',
        // descipton='hello'}, where date is the word and descipton the meaning.
        return "DataSave{" +
                "id=" + wordId +
                ", date='" + word + '\'' +
                ", descipton='" + meaning + '\'' +
                '}';
    }
}
