package ralroren.ekranda.model;

/**
 * An actor of the content API's actor list, offered in the search filter.
 */
public class Actor {

    private String Description;

    public String getDescription() {
        return Description != null ? Description : "";
    }
}
