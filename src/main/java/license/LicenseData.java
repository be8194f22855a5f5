/*
 * Mutable holder for one license, filled by LicenseFetcher from the server's JSON. Every field,
 * including the forever and subscribed flags and the dates, is kept as the string that getString
 * returned, so callers compare text rather than booleans or times.
 */
package license;

public class LicenseData {

    /**
     * createdAt and updatedAt have getters but no setters, and accountId has a setter but no
     * getter; parseLicense does not set createdAt or updatedAt, so they are null on parsed
     * licenses.
     */
    String id, accountId, productId, expireAt, isForever, name,
    createdAt, updatedAt, isSubscribed, voucherId, voucherName;

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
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

    public String getProductId() {
        return productId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }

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

    public void setIsSubscribed(String isSubscribed) {
        this.isSubscribed = isSubscribed;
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
     * Unset fields print as the text null inside the quotes.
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
}
