package unnamed;

/**
 * Lifecycle events that the app reports, with the code stored in a {@link LifecycleMessage}.
 */
public enum LifecycleType {
    ON_PAUSE(1), ON_RESUME(2), ON_STOP(3);

    public final int code;

    LifecycleType(final int code) {
        this.code = code;
    }
}
