package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gauravk.bubblebarsample.model.AnswerModel;

/**
 * Activity-scoped channel carrying each edited field's AnswerModel from QuestionAdapter to
 * PackageQuestionActivity.
 */
public class PackagesAnsM extends ViewModel {

    private MutableLiveData<AnswerModel> answerList = new MutableLiveData<>();

    public void setAnswers(AnswerModel test) {
        answerList.setValue(test);
    }

    public LiveData<AnswerModel> getCarDetails() {
        return answerList;
    }
}
