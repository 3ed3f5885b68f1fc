/*
 * Bridges Retrofit's asynchronous calls to LiveData. mEnqueue starts a Call<JsonElement> with a
 * callback that writes the outcome into the given MutableLiveData, so observers see a body or null
 * and never an exception.
 */
package com.a2.pay.MoneyTransferNewV1;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a reply to its LiveData: the body of a successful reply, null for an unsuccessful one or a
 * failed call. On the main thread (Retrofit's callback thread on a device) the value is set at
 * once; from any other thread it is posted.
 */
public class JsonLiveDataCallback implements Callback<JsonElement> {

    private final MutableLiveData<JsonElement> target;

    public JsonLiveDataCallback(MutableLiveData<JsonElement> target) {
        this.target = target;
    }

    public static void mEnqueue(Call<JsonElement> call, MutableLiveData<JsonElement> target) {
        call.enqueue(new JsonLiveDataCallback(target));
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // isSuccessful means a 2xx code. An error status delivers null even when the server sent a
        // body, and a 2xx reply with no body also gives null.
        mDeliver(response.isSuccessful() ? response.body() : null);
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        t.printStackTrace();
        mDeliver(null);
    }

    private void mDeliver(JsonElement value) {
        // setValue may only be called on the main thread; other threads use postValue, which
        // delivers later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.setValue(value);
        } else {
            target.postValue(value);
        }
    }
}
