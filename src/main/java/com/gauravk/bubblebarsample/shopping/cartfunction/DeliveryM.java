/*
 * Holds the latest delivery request as LiveData; CartAdapter sets it to
 * "package_id---package_name---position" when a row's delivery area is tapped.
 */
package com.gauravk.bubblebarsample.shopping.cartfunction;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DeliveryM extends ViewModel {

    private MutableLiveData<String> shipFee = new MutableLiveData<String>();

    public void setShipFee(String item) {
        shipFee.setValue(item);
    }

    public LiveData<String> getShipFee() {
        return shipFee;
    }
}
