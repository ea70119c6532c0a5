/*
 * Holds the latest delete request as LiveData; CartAdapter's delete button sets it to strings of
 * the form "package_id&&count&&seat_id".
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DeleteItemVM extends ViewModel {

    private MutableLiveData<String> cartDetails = new MutableLiveData<String>();

    public void setCartDetails(String item) {
        cartDetails.setValue(item);
    }

    public LiveData<String> getCartDetails() {
        return cartDetails;
    }
}
