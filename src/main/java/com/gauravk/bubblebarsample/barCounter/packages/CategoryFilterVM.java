/*
 * Holds one string in LiveData. setCatDetails uses setValue, so it must run on the main thread,
 * and observers of getCatDetails receive the latest value.
 */
package com.gauravk.bubblebarsample.barCounter.packages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CategoryFilterVM extends ViewModel {

    private MutableLiveData<String> catDetails = new MutableLiveData<>();

    public CategoryFilterVM (){

    }



    public void setCatDetails(String catDetails) {
        this.catDetails.setValue(catDetails);
    }

    public LiveData<String> getCatDetails() {
        return catDetails;
    }

}
