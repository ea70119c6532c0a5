/*
 * Holds one cart-details string in LiveData; setCartDetails uses setValue, so it must run on the
 * main thread, and observers receive each value.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UpdateCartVM extends ViewModel {

    private MutableLiveData<String> cartDetails = new MutableLiveData<>();

    public void setCartDetails(String t) {
        cartDetails.setValue(t);
    }

    public LiveData<String> getCartDetails() {
        return cartDetails;
    }

}
