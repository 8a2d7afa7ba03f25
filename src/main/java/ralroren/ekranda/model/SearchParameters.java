/*
 * Holds the fields of one search request: query text, a channel list, an actor, and the size and
 * from integers. The constructor stores them as given and fixes application and path to constant
 * values, which the setters may later overwrite; toString prints all seven fields.
 */
package ralroren.ekranda.model;

import java.util.ArrayList;

public class SearchParameters {

    private String application;
    private String path;
    private String actor;
    private int from;
    private String query_string;
    private ArrayList<String> channel;
    private int size;

    /**
     * The parameters take size before from, while the fields declare from before size; both are
     * int, so swapped arguments compile and silently exchange the two values.
     */
    public SearchParameters(String query_string, ArrayList<String> channel, String actor, int size, int from) {
        this.actor = actor;
        this.from = from;
        this.query_string = query_string;
        // Keeps the caller's list itself, so later changes to that list show up here.
        this.channel = channel;
        this.size = size;
        this.application = "com.ekranda";
        this.path = "/";
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getQuery_string() {
        return query_string;
    }

    public void setQuery_string(String query_string) {
        this.query_string = query_string;
    }

    public ArrayList<String> getChannel() {
        return channel;
    }

    public void setChannel(ArrayList<String> channel) {
        this.channel = channel;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "SearchParameters [application = " + application + ", path = " + path + ", actor = " + actor + ", from = " + from + ", query_string = " + query_string + ", channel = " + channel + ", size = " + size + "]";
    }
}
