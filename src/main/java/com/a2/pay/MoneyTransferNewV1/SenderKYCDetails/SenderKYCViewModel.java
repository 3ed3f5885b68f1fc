/*
 * Each mMakeKyc call builds one senderKyc request from the TransferApi created once in the
 * constructor. It hands that request and kycResponse to JsonLiveDataCallback.mEnqueue. The
 * constructor's version fills the path, so a subclass only has to pick the version.
 */
package com.a2.pay.MoneyTransferNewV1.SenderKYCDetails;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.a2.pay.ApiClient;
import com.a2.pay.MoneyTransferNewV1.JsonLiveDataCallback;
import com.a2.pay.MoneyTransferNewV1.TransferApi;
import com.google.gson.JsonElement;

/**
 * Sends the sender's biometric capture (the RD service's PID_DATA XML) with the location for KYC.
 * The reply (null when the server did not answer with a body) lands in getKycResponse().
 */
public class SenderKYCViewModel extends ViewModel {

    protected final String version;
    private final TransferApi api;
    private final MutableLiveData<JsonElement> kycResponse = new MutableLiveData<>();

    /**
     * The default ViewModelProvider factory calls this public no-arg constructor; it fixes the
     * version to "v1".
     */
    public SenderKYCViewModel() {
        this("v1");
    }

    protected SenderKYCViewModel(String version) {
        this.version = version;
        this.api = ApiClient.INSTANCE.create(TransferApi.class);
    }

    public MutableLiveData<JsonElement> getKycResponse() {
        return kycResponse;
    }

    public void mMakeKyc(String token, String mobile, String pidData, String latitude, String longitude) {
        // pidData is sent as the biometric_data form field.
        JsonLiveDataCallback.mEnqueue(api.senderKyc(version, token, mobile, pidData, latitude, longitude),
                kycResponse);
    }
}
