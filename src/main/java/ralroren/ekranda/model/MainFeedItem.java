/*
 * Holds one feed entry as parsed data: string fields, two flags, and nested Stats, Properties,
 * Files and SelectValues objects. Several getters return an empty string, an empty array or a
 * fresh object instead of null, so callers can chain calls such as getFiles()[0] or
 * getStats().getLikeCount() without checks. getStats keeps the Stats it creates, and Stats keeps
 * the zero it substitutes, so later increments and getActualCount see the same counters.
 * getImageUrl and getActualCount are the only derived values, built from the first file and from
 * the two counts.
 */
package ralroren.ekranda.model;

public class MainFeedItem {

    private String StartDate;

    private String InSales;

    private String AssetId;

    private boolean isNew;

    private String Description;

    private String CommentEnabled;

    private String[] Similars;

    private String Title;

    private String CreatedDate;

    private String id;

    private MainFeedItem.Stats Stats;

    private String visibleLikeCount;

    private String CustomType;

    private MainFeedItem.Properties[] Properties;

    private MainFeedItem.Files[] Files;

    private boolean isLiked;

    /**
     * When no array was set this returns a new empty array that is not stored, so writing into it
     * changes nothing on the item.
     */
    public MainFeedItem.Properties[] getProperties() {
        return Properties != null ? Properties : new MainFeedItem.Properties[0];
    }

    public String getVisibleLikeCount() {
        return visibleLikeCount;
    }

    public void setVisibleLikeCount(String visibleLikeCount) {
        this.visibleLikeCount = visibleLikeCount;
    }

    public void setProperties(MainFeedItem.Properties[] Properties) {
        this.Properties = Properties;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }


    public String getId() {
        return id != null ? id : "";
    }

    /**
     * Goes through getStats and the count getters, so missing values count as zero; 5 likes and 2
     * dislikes give 3, and 1 like with 4 dislikes gives -3.
     */
    public int getActualCount() {
        return getStats().getLikeCount() - getStats().getDislikeCount();
    }

    public String getCustomType() {
        return CustomType != null ? CustomType : "";
    }

    public void setCustomType(String CustomType) {
        this.CustomType = CustomType;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String[] getSimilars() {
        return Similars;
    }

    public void setSimilars(String[] Similars) {
        this.Similars = Similars;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getCommentEnabled() {
        return CommentEnabled;
    }

    public void setCommentEnabled(String CommentEnabled) {
        this.CommentEnabled = CommentEnabled;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    /**
     * As with getProperties, a null array yields an unstored empty one, which lets getImageUrl
     * test the length directly.
     */
    public MainFeedItem.Files[] getFiles() {
        return Files != null ? Files : new MainFeedItem.Files[0];
    }

    public void setFiles(MainFeedItem.Files[] Files) {
        this.Files = Files;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    /**
     * Creates and keeps a Stats on the first call when none was set, so increments made through
     * the returned object persist on this item.
     */
    public MainFeedItem.Stats getStats() {
        return Stats != null ? Stats : (Stats = new Stats());
    }

    public void setStats(MainFeedItem.Stats Stats) {
        this.Stats = Stats;
    }

    public String getInSales() {
        return InSales;
    }

    public void setInSales(String InSales) {
        this.InSales = InSales;
    }

    public String getTitle() {
        return Title != null ? Title : "";
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getAssetId() {
        return AssetId;
    }

    public void setAssetId(String AssetId) {
        this.AssetId = AssetId;
    }

    public boolean isNew() {
        return isNew;
    }


    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * Uses only the first file, appending its id to a fixed image path; a first file with a null
     * id ends the URL in "0", and with no files the result is an empty string.
     */
    public String getImageUrl() {
        return getFiles().length > 0 ? "http://cmsapi.media.example/images/95/450x300/" + getFiles()[0].getId() : "";
    }

    /**
     * Lists only part of the fields, and the arrays appear as object references rather than their
     * elements.
     */
    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", Similars = " + Similars + ", Description = " + Description + ", CommentEnabled = " + CommentEnabled + ", StartDate = " + StartDate + ", Files = " + Files + ", CreatedDate = " + CreatedDate + ", Stats = " + Stats + ", InSales = " + InSales + ", Title = " + Title + ", AssetId = " + AssetId + "]";
    }

    /**
     * One selectable value with a selected flag; getValue turns a null value into an empty string.
     */
    public static class SelectValues {
        private String Value;

        private boolean Selected;

        public boolean isSelected() {
            return Selected;
        }

        public void setSelected(boolean Selected) {
            this.Selected = Selected;
        }

        public String getValue() {
            return Value != null ? Value : "";
        }

        public void setValue(String Value) {
            this.Value = Value;
        }

        @Override
        public String toString() {
            return "SelectValues{" +
                    "Value='" + Value + "}";
        }
    }

    /**
     * A property value plus its possible selections; both getters replace null with an empty
     * string or an empty array.
     */
    public static class Properties {
        private MainFeedItem.SelectValues[] SelectValues;

        private String Value;

        public MainFeedItem.SelectValues[] getSelectValues() {
            return SelectValues != null ? SelectValues : new MainFeedItem.SelectValues[0];
        }

        public void setSelectValues(MainFeedItem.SelectValues[] SelectValues) {
            this.SelectValues = SelectValues;
        }

        public String getValue() {
            return Value != null ? Value : "";
        }

        public void setValue(String Value) {
            this.Value = Value;
        }

        @Override
        public String toString() {
            return "Properties{" +
                    "Value='" + Value + "}";
        }
    }

    public static class Files {
        private String id;

        private String FileName;

        /**
         * Falls back to "0" rather than an empty string, and that is the value getImageUrl
         * appends.
         */
        public String getId() {
            return id != null ? id : "0";
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFileName() {
            return FileName;
        }

        public void setFileName(String FileName) {
            this.FileName = FileName;
        }

        @Override
        public String toString() {
            return "ClassPojo [id = " + id + ", FileName = " + FileName + "]";
        }
    }

    /**
     * Like and dislike counts are boxed Integers that may arrive null; their getters write 0 back
     * into the field, so after one read the field is no longer null. Rating stays a plain string.
     */
    public static class Stats {

        private Integer DislikeCount;
        private Integer LikeCount;
        private String Rating;

        public Integer getLikeCount() {
            if (LikeCount != null)
                return LikeCount;
            else
                return LikeCount = 0;
        }

        public void setLikeCount(Integer likeCount) {
            LikeCount = likeCount;
        }

        public Integer getDislikeCount() {
            if (DislikeCount != null)
                return DislikeCount;
            else
                return DislikeCount = 0;
        }

        public void setDislikeCount(Integer dislikeCount) {
            DislikeCount = dislikeCount;
        }

        public String getRating() {
            return Rating;
        }

        public void setRating(String Rating) {
            this.Rating = Rating;
        }

        @Override
        public String toString() {
            return "ClassPojo [LikeCount = " + LikeCount + ", Rating = " + Rating + "]";
        }

        /**
         * Reads through getDislikeCount, so a null count becomes 1 instead of throwing on
         * unboxing.
         */
        public void incrementDislikeCount() {
            DislikeCount = getDislikeCount() + 1;
        }

        /**
         * Same as incrementDislikeCount: a null like count becomes 1.
         */
        public void incrementLikeCount() {
            LikeCount = getLikeCount() + 1;
        }
    }

}
