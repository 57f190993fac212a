/*
 * Holds one touch pointer sample, with timestamp inherited from BufferEntry, and serves as a
 * reusable slot in the touch ring buffer. copyTo writes every field into another sample, and copy
 * and clone build a fresh sample through it. isSameAs compares samples while ignoring timestamp.
 * toArray gives nine numeric fields as doubles, and toString gives a bracketed line for logging.
 */
package unnamed;

public final class TouchSample extends BufferEntry {
    public int action;
    public long downTime;
    public float x, y, size, pressure, orientation;
    public int pointerId, source, toolType, deviceId;

    @Override
    public final BufferEntry copy() {
        TouchSample sample = new TouchSample();
        copyTo(sample);
        return sample;
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        // A destination of any other type is left unchanged, and no error is raised.
        if (!(dest instanceof TouchSample)) {
            return;
        }
        TouchSample sample = (TouchSample) dest;
        sample.timestamp = timestamp;
        sample.downTime = downTime;
        sample.action = action;
        sample.x = x;
        sample.y = y;
        sample.size = size;
        sample.pressure = pressure;
        sample.orientation = orientation;
        sample.pointerId = pointerId;
        sample.source = source;
        sample.toolType = toolType;
        sample.deviceId = deviceId;
    }

    @Override
    public final boolean isSameAs(final BufferEntry other) {
        if (!(other instanceof TouchSample)) {
            return false;
        }
        TouchSample sample = (TouchSample) other;
        // timestamp is not compared, so two samples that differ only in time count as the same;
        // floats use ==, so 0.0 equals -0.0 and a NaN never matches.
        return action == sample.action
                && downTime == sample.downTime
                && x == sample.x
                && y == sample.y
                && size == sample.size
                && pressure == sample.pressure
                && orientation == sample.orientation
                && pointerId == sample.pointerId
                && source == sample.source
                && toolType == sample.toolType
                && deviceId == sample.deviceId;
    }

    @Override
    public final Object clone() {
        // Builds a new instance instead of calling super.clone, so no CloneNotSupportedException
        // can arise.
        TouchSample sample = new TouchSample();
        copyTo(sample);
        return sample;
    }

    @Override
    public final Double[] toArray() {
        // The order is timestamp, downTime, action, x, y, size, pressure, orientation, pointerId;
        // source, toolType and deviceId are left out.
        return new Double[]{
                Long.valueOf(timestamp).doubleValue(),
                Long.valueOf(downTime).doubleValue(),
                Integer.valueOf(action).doubleValue(),
                Float.valueOf(x).doubleValue(),
                Float.valueOf(y).doubleValue(),
                Float.valueOf(size).doubleValue(),
                Float.valueOf(pressure).doubleValue(),
                Float.valueOf(orientation).doubleValue(),
                Integer.valueOf(pointerId).doubleValue()};
    }

    @Override
    public final String toString() {
        // arrow symbol for the touch action
        String arrow;
        // Looks the action code up in MotionAction.BY_CODE and picks a symbol by the constant's
        // ordinal; any ordinal outside 0 to 4 shows ?.
        switch (MotionAction.BY_CODE.get(action).ordinal()) {
            case 0:
                arrow = "\u2193";
                break;
            case 1:
                arrow = "\u2198";
                break;
            case 2:
                arrow = "\u221e";
                break;
            case 3:
                arrow = "\u2197";
                break;
            case 4:
                arrow = "\u2191";
                break;
            default:
                arrow = "?";
                break;
        }
        // Unlike toArray, this includes source, toolType and deviceId, with the action shown as
        // its symbol.
        return "[" +
                timestamp + ", " +
                downTime + ", " +
                arrow + ", " +
                x + ", " +
                y + ", " +
                size + ", " +
                pressure + ", " +
                orientation + ", " +
                pointerId + ", " +
                source + ", " +
                toolType + ", " +
                deviceId + "]";
    }
}
