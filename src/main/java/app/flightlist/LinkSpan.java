package app.flightlist;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text that tells its listener when it is tapped.
 */
public class LinkSpan extends ClickableSpan {
    public interface Listener {
        void onLinkClicked();
    }

    private final Listener listener;

    public LinkSpan(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onLinkClicked();
    }
}
