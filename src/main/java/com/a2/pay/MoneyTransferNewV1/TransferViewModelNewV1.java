/*
 * Every request method has one shape. It builds the TransferApi call with this instance's version,
 * then hands it with one LiveData field to JsonLiveDataCallback.mEnqueue. Those fields are the
 * only state, one per endpoint, except that both sender lookups share senderDetailByMobile.
 * Screens observe the fields through the getters. A ViewModel outlives its activity's recreation
 * and LiveData keeps its last value, so a reply that arrives after a rotation still lands, and a
 * newly attached observer gets the previous reply at once.
 */
package com.a2.pay.MoneyTransferNewV1;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.a2.pay.ApiClient;
import com.google.gson.JsonElement;

/**
 * Money transfer requests. Each call posts to api/application/{version}/money/... and its reply
 * (null when the server did not answer with a body) lands in the matching LiveData.
 * TransferViewModelNewV2 is the same with version "v2".
 */
public class TransferViewModelNewV1 extends ViewModel {

    /**
     * Set once by the constructor and readable by subclasses; it is the {version} path segment of
     * every call.
     */
    protected final String version;
    /**
     * Created once per view model through ApiClient and reused for every request.
     */
    private final TransferApi api;

    /**
     * Also receives the by-account lookup's reply.
     */
    private final MutableLiveData<JsonElement> senderDetailByMobile = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> addSenderResponse = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> confirmAddSenderResponse = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> beneficiaryResponse = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> deleteBeneficiaryResponse = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> confirmDeleteBeneficiary = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> addBeneficiary = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> confirmAddBeneficiary = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> bankListResponse = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> chargesResponse = new MutableLiveData<>();
    private final MutableLiveData<JsonElement> transferResponse = new MutableLiveData<>();

    /**
     * The default ViewModelProvider factory builds view models through a public no-argument
     * constructor; this one means the "v1" endpoints.
     */
    public TransferViewModelNewV1() {
        this("v1");
    }

    /**
     * Subclasses pass their version here; TransferViewModelNewV2 passes "v2".
     */
    protected TransferViewModelNewV1(String version) {
        this.version = version;
        this.api = ApiClient.INSTANCE.create(TransferApi.class);
    }

    /**
     * The getters hand out the MutableLiveData itself, so every observer of a field sees the same
     * replies.
     */
    public MutableLiveData<JsonElement> getSenderDetailByMobile() {
        return senderDetailByMobile;
    }

    public MutableLiveData<JsonElement> getAddSenderResponse() {
        return addSenderResponse;
    }

    public MutableLiveData<JsonElement> getConfirmAddSenderResponse() {
        return confirmAddSenderResponse;
    }

    public MutableLiveData<JsonElement> getBeneficiaryResponse() {
        return beneficiaryResponse;
    }

    public MutableLiveData<JsonElement> getDeleteBeneficiaryResponse() {
        return deleteBeneficiaryResponse;
    }

    public MutableLiveData<JsonElement> getConfirmDeleteBeneficiary() {
        return confirmDeleteBeneficiary;
    }

    public MutableLiveData<JsonElement> getAddBeneficiary() {
        return addBeneficiary;
    }

    public MutableLiveData<JsonElement> getConfirmAddBeneficiary() {
        return confirmAddBeneficiary;
    }

    public MutableLiveData<JsonElement> getBankListResponse() {
        return bankListResponse;
    }

    public MutableLiveData<JsonElement> getChargesResponse() {
        return chargesResponse;
    }

    public MutableLiveData<JsonElement> getTransferResponse() {
        return transferResponse;
    }

    public void mGetSenderDetailsByMobile(String token, String mobile, String latitude, String longitude) {
        JsonLiveDataCallback.mEnqueue(api.senderByMobile(version, token, mobile, latitude, longitude),
                senderDetailByMobile);
    }

    /** The reply goes to the same LiveData as a lookup by mobile. */
    public void mGetSenderDetailsByAccount(String token, String account) {
        JsonLiveDataCallback.mEnqueue(api.senderByAccount(version, token, account), senderDetailByMobile);
    }

    /**
     * Arguments go to TransferApi.addSender in the same order; all are Strings, so a swapped pair
     * compiles and sends the wrong fields.
     */
    public void mAddSender(String token, String mobile, String firstName, String lastName, String aadhaar,
                           String pinCode, String address, String state, String dob, String ad1, String ad2) {
        JsonLiveDataCallback.mEnqueue(api.addSender(version, token, mobile, firstName, lastName, aadhaar,
                pinCode, address, state, dob, ad1, ad2), addSenderResponse);
    }

    /**
     * Its reply goes to confirmAddSenderResponse, apart from addSenderResponse, so a screen can
     * tell the first step's answer from the confirmation's.
     */
    public void mConfirmAddSender(String token, String mobile, String otp, String ad1, String ad2) {
        JsonLiveDataCallback.mEnqueue(api.confirmAddSender(version, token, mobile, otp, ad1, ad2),
                confirmAddSenderResponse);
    }

    /**
     * name is forwarded as the name form field.
     */
    public void mGetBeneficiaryList(String token, String mobile, String name) {
        JsonLiveDataCallback.mEnqueue(api.beneficiaryList(version, token, mobile, name), beneficiaryResponse);
    }

    /** An empty bankId asks the server to verify the beneficiary with that account (OTP follows). */
    public void mAddBeneficiary(String token, String mobile, String bankId, String ifsc, String account,
                                String name) {
        JsonLiveDataCallback.mEnqueue(api.addBeneficiary(version, token, mobile, bankId, ifsc, account, name),
                addBeneficiary);
    }

    public void mConfirmAddBeneficiary(String token, String mobile, String otp, String ad1, String ad2) {
        JsonLiveDataCallback.mEnqueue(api.confirmAddBeneficiary(version, token, mobile, otp, ad1, ad2),
                confirmAddBeneficiary);
    }

    /**
     * The delete step and its confirmation post to separate fields, like the add pairs.
     */
    public void mDeleteBeneficiary(String token, String mobile, String beneficiaryId) {
        JsonLiveDataCallback.mEnqueue(api.deleteBeneficiary(version, token, mobile, beneficiaryId),
                deleteBeneficiaryResponse);
    }

    public void mConfirmDeleteBeneficiary(String token, String mobile, String otp, String ad1, String ad2) {
        JsonLiveDataCallback.mEnqueue(api.confirmDeleteBeneficiary(version, token, mobile, otp, ad1, ad2),
                confirmDeleteBeneficiary);
    }

    /**
     * Needs only the token.
     */
    public void mGetBankList(String token) {
        JsonLiveDataCallback.mEnqueue(api.bankList(version, token), bankListResponse);
    }

    /**
     * amount is passed through as text; TransactionNewV1 sends a normalized whole number such as
     * "500".
     */
    public void mGetCharges(String token, String mobile, String amount) {
        JsonLiveDataCallback.mEnqueue(api.charges(version, token, mobile, amount), chargesResponse);
    }

    /**
     * The reply goes to transferResponse, apart from chargesResponse, so checking charges never
     * fires the transfer observer.
     */
    public void mTransfer(String token, String mobile, String beneficiaryId, String amount) {
        JsonLiveDataCallback.mEnqueue(api.transfer(version, token, mobile, beneficiaryId, amount),
                transferResponse);
    }
}
