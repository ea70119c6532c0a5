/*
 * Carries the latest AnswerModel from question inputs to observers; setAnswers uses setValue, so
 * it must run on the main thread.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gauravk.bubblebarsample.model.AnswerModel;

public class PackagesAnsM extends ViewModel {

    private MutableLiveData<AnswerModel> answer = new MutableLiveData<>();

    public void setAnswers(AnswerModel answerModel) {
        answer.setValue(answerModel);
    }

    public LiveData<AnswerModel> getAnswer() {
        return answer;
    }
}
