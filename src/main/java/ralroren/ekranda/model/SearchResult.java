/*
 * Wraps a count string and a list of ContentDetail.Relations; getList returns a new empty list
 * when none is set, and that list is not stored, so additions to it are lost.
 */
package ralroren.ekranda.model;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

    private String Count;
    private List<ContentDetail.Relations> List;

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public List<ContentDetail.Relations> getList() {
        return List != null ? List : new ArrayList<ContentDetail.Relations>();
    }

    public void setList(List<ContentDetail.Relations> list) {
        List = list;
    }

    @Override
    public String toString() {
        return "SearchResult [Count = " + Count + ", List = " + List + "]";
    }
}
