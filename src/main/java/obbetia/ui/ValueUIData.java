package obbetia.ui;

import java.util.Date;

/**
 * UI Data Model for single value
 * 
 */
public final class ValueUIData extends UIData {
    private Object value = null;

    public ValueUIData(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value == null ? "" : this.value.toString();
    }

    public int toInt() {
        // The exact class must match, so only a boxed Integer converts. A Long, or the String "5",
        // gives 0.
        return this.value == null ? 0 : (this.value.getClass().equals(Integer.class) ? ((Integer) this.value).intValue() : 0);
    }

    public boolean toBoolean() {
        return this.value == null ? false : (this.value.getClass().equals(Boolean.class) ? ((Boolean) this.value).booleanValue() : false);
    }

    public Date toDate() {
        // A subclass of Date fails the exact class check and yields null.
        return this.value == null ? null : (this.value.getClass().equals(Date.class) ? (Date) this.value : null);
    }
}
