/*
 * Holds one cart string as LiveData: setCartDetails replaces the value via setValue, which must
 * run on the main thread, and observers of getCartDetails receive it.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AddToCartVM extends ViewModel {

    private MutableLiveData<String> cartDetails = new MutableLiveData<String>();

    public void setCartDetails(String item) {
        cartDetails.setValue(item);
    }

    public LiveData<String> getCartDetails() {
        return cartDetails;
    }
}
