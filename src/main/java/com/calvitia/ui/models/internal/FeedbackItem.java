/*
 * Holds a fixed number of float ratings, each with a flag recording whether it was set, plus a
 * free-text remark. Both arrays are sized once in the constructor and start at zero and false;
 * setRate writes one slot and flags it, and setSubmited flags every slot and empties the remark.
 */
package com.calvitia.ui.models.internal;

public class FeedbackItem {
    private Float[] rates;
    private Boolean[] changed;
    private String tellUsMore;

    public FeedbackItem(int capacity) {
        this.rates = new Float[capacity];
        this.changed = new Boolean[capacity];
        for (int i = 0; i < capacity; i++) {
            this.rates[i] = 0f;
            this.changed[i] = false;
        }
        this.tellUsMore = "";
    }

    public void setRate(int index, float value) {
        // out-of-range indexes are ignored
        if (index < this.rates.length) {
            this.rates[index] = value;
            this.changed[index] = true;
        }
    }

    public int getRateSize() {
        return this.rates.length;
    }

    /**
     * No bounds check here: index must be below getRateSize().
     */
    public float getRate(int index) {
        return this.rates[index];
    }

    public void setTellUsMore(String tellUsMore) {
        this.tellUsMore = tellUsMore;
    }

    public void setSubmited() {
        for (int i = 0; i < this.changed.length; i++) {
            this.changed[i] = true;
        }
        this.tellUsMore = "";
    }

    public Boolean isChanged(int index) {
        return changed[index];
    }

    public String getTellUsMore() {
        return this.tellUsMore;
    }
}
