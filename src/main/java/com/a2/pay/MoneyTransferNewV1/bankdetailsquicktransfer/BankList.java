/*
 * Gson fills the private fields from bank_id, bank_name and ifsc_code through @SerializedName.
 * equals and hashCode both use all three fields, so equal rows get equal hashes, as hash-based
 * collections need.
 */
package com.a2.pay.MoneyTransferNewV1.bankdetailsquicktransfer;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One bank of the server's bank_list. Equal when id, name and IFSC are equal, which is what the
 * bank list's DiffUtil compares.
 */
public class BankList {

    @SerializedName("bank_id")
    private String bankId;
    @SerializedName("bank_name")
    private String bankName;
    @SerializedName("ifsc_code")
    private String ifscCode;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass(), not instanceof, so a V2 BankList never equals a V1 one that holds the
        // same values.
        if (o == null || getClass() != o.getClass()) return false;
        BankList other = (BankList) o;
        // Objects.equals treats two nulls as equal, so rows that lack the same field still match.
        return Objects.equals(bankId, other.bankId)
                && Objects.equals(bankName, other.bankName)
                && Objects.equals(ifscCode, other.ifscCode);
    }

    @Override
    public int hashCode() {
        // A setter call changes the hash, so a row must not be changed while it is a key in a hash
        // set or map.
        return Objects.hash(bankId, bankName, ifscCode);
    }
}
