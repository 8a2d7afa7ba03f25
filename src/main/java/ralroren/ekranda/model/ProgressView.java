/*
 * Adds nothing to MainFeedItem; only its class sets it apart.
 */
package ralroren.ekranda.model;

public class ProgressView extends MainFeedItem{

    public ProgressView() {
        super();
    }
}
