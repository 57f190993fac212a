/*
 * Passes a Window.Callback to WindowCallbackDelegate and adds nothing of its own.
 */
package unnamed;

import android.view.Window;

public final class WindowCallbackWrapper extends WindowCallbackDelegate {

    public WindowCallbackWrapper(final Window.Callback target) {
        super(target);
    }
}
