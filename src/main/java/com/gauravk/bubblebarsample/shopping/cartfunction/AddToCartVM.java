package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AddToCartVM extends ViewModel {

    private MutableLiveData<String> carDetails = new MutableLiveData<String>();

    public void setCartDetails(String item) {
        // setValue must run on the main thread; observers receive only the latest string.
        carDetails.setValue(item);
    }

    public LiveData<String> getCarDetails() {
        return carDetails;
    }
}
