/*
 * Holds one license as read from the server's JSON. Every field, including the flags and
 * timestamps, is kept as a raw string rather than a typed value. The response callback's parser
 * fills the fields through setters. createdAt and updatedAt have neither setter nor getter, so
 * they stay null unless package code sets them directly.
 */
package com.dalnolor.library.licenses;

public class License {

    String id;
    String accountId;
    String productId;
    /**
     * Copied verbatim from expire_at. No date parsing happens in this class.
     */
    String expireAt;
    /**
     * A string rather than a boolean, so callers compare text in whatever form the server sends.
     */
    String isForever;
    String name;
    String createdAt;
    String updatedAt;
    String isSubscribed;
    /**
     * The parser sets this and voucherName only when the response has a non-null license_data
     * object; otherwise they stay null.
     */
    String voucherId;
    String voucherName;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsForever(String isForever) {
        this.isForever = isForever;
    }

    public String getProductId() {
        return productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    /**
     * The first nine fields are printed under the server's snake_case keys and the two voucher
     * fields under camelCase names.
     */
    @Override
    public String toString() {
        return "License{" +
                "id='" + id + '\'' +
                ", account_id='" + accountId + '\'' +
                ", product_id='" + productId + '\'' +
                ", expire_at='" + expireAt + '\'' +
                ", is_forever='" + isForever + '\'' +
                ", name='" + name + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", updated_at='" + updatedAt + '\'' +
                ", is_subscribed='" + isSubscribed + '\'' +
                ", voucherId='" + voucherId + '\'' +
                ", voucherName='" + voucherName + '\'' +
                '}';
    }

    public String getExpireAt() {
        return expireAt;
    }

    public String getIsForever() {
        return isForever;
    }

    public String getIsSubscribed() {
        return isSubscribed;
    }

    public String getName() {
        return name;
    }

    public void setIsSubscribed(String isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
}
