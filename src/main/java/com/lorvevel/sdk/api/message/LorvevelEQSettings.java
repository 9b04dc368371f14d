/*
 * Pairs an EQ category id and status with a curve that always exists, so getEqPayload never
 * returns null.
 */
package com.lorvevel.sdk.api.message;

/** One EQ category: its id, status (1 = the running one) and curve. */
public class LorvevelEQSettings {
    private int categoryId;
    private int status;
    /**
     * Has no setter, so callers fill the curve by changing the object getEqPayload returns.
     */
    private LorvevelEQPayload eqPayload = new LorvevelEQPayload();

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LorvevelEQPayload getEqPayload() {
        return this.eqPayload;
    }
}
