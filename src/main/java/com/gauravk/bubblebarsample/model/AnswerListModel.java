/*
 * Groups the answers for one question of one package. answers holds a flat list, and newList holds
 * a list of answer lists. Because it is Serializable and its AnswerModel elements are too, it can
 * travel in an Intent extra or a Bundle. toString prints the nested lists through
 * AnswerModel.toString.
 */
package com.gauravk.bubblebarsample.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerListModel implements Serializable {

    public String package_id;
    public String question_id;
    public List<AnswerModel> answers = new ArrayList<AnswerModel>();
    public List<List<AnswerModel>> newList = new ArrayList<List<AnswerModel>>();
    public String packageName;

    @Override
    public String toString() {
        return "AnswerListModel{" +
                "package_id='" + package_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", answers=" + answers +
                ", newList=" + newList +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
