/*
 * Holds one answer: its text and placeholder, plus the ids and name of the package and question it
 * belongs to. mandatory is stored as an int. It is Serializable, so AnswerListModel can be
 * serialized together with its lists of answers.
 */
package com.gauravk.bubblebarsample.model;

import java.io.Serializable;

public class AnswerModel implements Serializable {
    public String answerId;
    public String text;
    public String  placeholder;
    public String packageId;
    public String questionId;
    public String packageName;
    public int mandatory;



    @Override
    public String toString() {
        return "AnswerModel{" +
                "answerId='" + answerId + '\'' +
                ", text='" + text + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", packageId='" + packageId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", mandatory=" + mandatory +
                '}';
    }
}
