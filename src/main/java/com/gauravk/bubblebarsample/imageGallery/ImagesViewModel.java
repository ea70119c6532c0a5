/*
 * Holds the URL of the image picked for the big view as observable LiveData. setValue uses
 * MutableLiveData.setValue, so it must run on the main thread.
 */
package com.gauravk.bubblebarsample.imageGallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ImagesViewModel  extends ViewModel {
    private MutableLiveData<String> imageURL = new MutableLiveData<>();
    public void setValue(String imageUrl){
        imageURL.setValue(imageUrl);
    }
    public LiveData<String> getImageUrl(){
        return imageURL;
    }
}
