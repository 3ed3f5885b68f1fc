/*
 * Retrofit turns each method into a form-encoded POST whose body fields are the @Field names.
 * TransferViewModelNewV1 and SenderKYCViewModel each create one implementation through ApiClient
 * and enqueue the returned Call. The paths are relative, so they resolve against the Retrofit base
 * URL, and {version} is URL-encoded into one path segment. Three actions come in pairs: addSender,
 * addBeneficiary and deleteBeneficiary each have a confirm call that takes the mobile_number with
 * an otp, ad1 and ad2.
 */
package com.a2.pay.MoneyTransferNewV1;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The money transfer endpoints. {version} is "v1" or "v2"; every call carries the agent's token
 * as api_token. Replies are read as raw JSON.
 */
public interface TransferApi {

    /**
     * This reply and the senderByAccount reply share one LiveData in TransferViewModelNewV1, so
     * its observer cannot tell which lookup answered.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/sender-by-mobile")
    Call<JsonElement> senderByMobile(@Path("version") String version,
                                     @Field("api_token") String token,
                                     @Field("mobile_number") String mobile,
                                     @Field("latitude") String latitude,
                                     @Field("longitude") String longitude);

    @FormUrlEncoded
    @POST("api/application/{version}/money/sender-by-account")
    Call<JsonElement> senderByAccount(@Path("version") String version,
                                      @Field("api_token") String token,
                                      @Field("account_number") String account);

    /**
     * All arguments are Strings, so a swapped pair still compiles and sends values under the wrong
     * fields. Retrofit leaves a null argument out of the form.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/add-sender")
    Call<JsonElement> addSender(@Path("version") String version,
                                @Field("api_token") String token,
                                @Field("mobile_number") String mobile,
                                @Field("first_name") String firstName,
                                @Field("last_name") String lastName,
                                @Field("aadhaar") String aadhaar,
                                @Field("pin_code") String pinCode,
                                @Field("address") String address,
                                @Field("state") String state,
                                @Field("dob") String dob,
                                @Field("ad1") String ad1,
                                @Field("ad2") String ad2);

    /**
     * Carries the otp together with ad1 and ad2, the same two fields addSender also sends.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/confirm-add-sender")
    Call<JsonElement> confirmAddSender(@Path("version") String version,
                                       @Field("api_token") String token,
                                       @Field("mobile_number") String mobile,
                                       @Field("otp") String otp,
                                       @Field("ad1") String ad1,
                                       @Field("ad2") String ad2);

    /**
     * biometric_data holds the whole PID XML as one field; form encoding escapes its markup
     * characters.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/sender-kyc")
    Call<JsonElement> senderKyc(@Path("version") String version,
                                @Field("api_token") String token,
                                @Field("mobile_number") String mobile,
                                @Field("biometric_data") String biometricData,
                                @Field("latitude") String latitude,
                                @Field("longitude") String longitude);

    /**
     * name is sent alongside the mobile number; mGetBeneficiaryList passes it through untouched.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/beneficiary-list")
    Call<JsonElement> beneficiaryList(@Path("version") String version,
                                      @Field("api_token") String token,
                                      @Field("mobile_number") String mobile,
                                      @Field("name") String name);

    /**
     * After the token come five Strings in a fixed order, bank_id before ifsc_code.
     * mAddBeneficiary follows that order, and nothing checks it at compile time.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/add-beneficiary")
    Call<JsonElement> addBeneficiary(@Path("version") String version,
                                     @Field("api_token") String token,
                                     @Field("mobile_number") String mobile,
                                     @Field("bank_id") String bankId,
                                     @Field("ifsc_code") String ifsc,
                                     @Field("account_number") String account,
                                     @Field("beneficiary_name") String name);

    @FormUrlEncoded
    @POST("api/application/{version}/money/confirm-add-beneficiary")
    Call<JsonElement> confirmAddBeneficiary(@Path("version") String version,
                                            @Field("api_token") String token,
                                            @Field("mobile_number") String mobile,
                                            @Field("otp") String otp,
                                            @Field("ad1") String ad1,
                                            @Field("ad2") String ad2);

    /**
     * Identifies the beneficiary by beneficiary_id, the same field that transfer sends.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/delete-beneficiary")
    Call<JsonElement> deleteBeneficiary(@Path("version") String version,
                                        @Field("api_token") String token,
                                        @Field("mobile_number") String mobile,
                                        @Field("beneficiary_id") String beneficiaryId);

    @FormUrlEncoded
    @POST("api/application/{version}/money/confirm-delete-beneficiary")
    Call<JsonElement> confirmDeleteBeneficiary(@Path("version") String version,
                                               @Field("api_token") String token,
                                               @Field("mobile_number") String mobile,
                                               @Field("otp") String otp,
                                               @Field("ad1") String ad1,
                                               @Field("ad2") String ad2);

    /**
     * Sends only the token; the reply is the bank_list whose rows the BankList bean reads.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/bank-list")
    Call<JsonElement> bankList(@Path("version") String version,
                               @Field("api_token") String token);

    /**
     * amount is a string field; TransactionNewV1 sends a positive whole number such as "500".
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/charges")
    Call<JsonElement> charges(@Path("version") String version,
                              @Field("api_token") String token,
                              @Field("mobile_number") String mobile,
                              @Field("amount") String amount);

    /**
     * Sends the same mobile_number and amount as charges, plus beneficiary_id.
     */
    @FormUrlEncoded
    @POST("api/application/{version}/money/transfer")
    Call<JsonElement> transfer(@Path("version") String version,
                               @Field("api_token") String token,
                               @Field("mobile_number") String mobile,
                               @Field("beneficiary_id") String beneficiaryId,
                               @Field("amount") String amount);
}
