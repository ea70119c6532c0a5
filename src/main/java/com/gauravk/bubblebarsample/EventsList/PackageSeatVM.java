/*
 * Holds two observable values that outlive configuration changes: the SeatDetailModel picked in
 * SeatPackAdapter's nested lists, and a selected-seat string set through updateList. Both setters
 * use setValue, so they must run on the main thread.
 */
package com.gauravk.bubblebarsample.EventsList;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gauravk.bubblebarsample.model.SeatDetailModel;

public class PackageSeatVM extends ViewModel {
    private MutableLiveData<SeatDetailModel> seatDetailList = new MutableLiveData<>();
    private MutableLiveData<String> selectedSeat = new MutableLiveData<>();

    public void setSeatDetail(SeatDetailModel seatDetailModel) {
        seatDetailList.setValue(seatDetailModel);
    }
    public LiveData<SeatDetailModel> getSeatDetail(){
        return seatDetailList;
    }

    public void updateList(String s) {
        selectedSeat.setValue(s);
    }
    public LiveData<String> getSelectedSeat(){
        return selectedSeat;
    }
}
