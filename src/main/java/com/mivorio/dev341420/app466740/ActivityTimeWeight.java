/*
 * Immutable value pairing an activity component with a long time and a float weight, compared by
 * value over all three fields. The string constructor parses a flattened component name and
 * delegates, and equals, hashCode and toString read the same three fields.
 */
package com.mivorio.dev341420.app466740;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null when the string has no '/' separator, so
     * activity can be null; equals and hashCode both handle that case.
     */
    public ActivityTimeWeight(String flattenedActivityName, long time, float weight) {
        this(ComponentName.unflattenFromString(flattenedActivityName), time, weight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        ActivityTimeWeight that = (ActivityTimeWeight) o;
        if (activity == null) {
            if (that.activity != null) return false;
        } else if (!activity.equals(that.activity)) return false;
        if (time != that.time) return false;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f apart, as
        // Float.equals does, which keeps equals consistent with hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(that.weight))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the 64-bit time into 32 bits by XOR of its upper and lower halves, as
        // Long.hashCode does.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = (prime * result) + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(activity);
        sb.append("; time:").append(time);
        // BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }
}
