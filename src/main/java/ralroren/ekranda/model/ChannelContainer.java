package ralroren.ekranda.model;

/**
 * A channel container of the content API. Its description names a channel tab and is the tag
 * that tab's feed filters by.
 */
public class ChannelContainer {

    private String Description;

    public ChannelContainer(String description) {
        this.Description = description;
    }

    public String getDescription() {
        return Description != null ? Description : "";
    }
}
