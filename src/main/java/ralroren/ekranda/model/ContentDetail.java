/*
 * Holds the detail of one content item: status, title, creation date, stats, files and two groups
 * of related products, with Similars as an array and Relations as a list. Most getters replace a
 * null field with a default. Callers get an empty array, list or string, an id of "0" or a fresh
 * Stats object instead of null. Image URLs are built by appending each file id to a fixed image
 * path. The nested Relations type can be sent through a Parcel, carrying its string fields only.
 */
package ralroren.ekranda.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContentDetail {


    private MainFeedItem.Stats Stats;
    private String id;
    private String Status;
    private Relations[] Similars;
    private List<Relations> Relations;
    private Files[] Files;
    private String CreatedDate;
    private String Title;

    public void setStats(MainFeedItem.Stats stats) {
        this.Stats = stats;
    }

    public MainFeedItem.Stats getStats() {
        // A new Stats is built on every call when none was set, so changes made to the returned
        // object are lost unless passed back through setStats.
        return Stats != null ? Stats : new MainFeedItem.Stats();
    }

    public String getId() {
        // A missing id reads as "0", the same default that Files and Relations use for their ids.
        return id != null ? id : "0";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public Relations[] getSimilars() {
        // The empty array is created on each call and not stored back, so callers can loop without
        // null checks.
        return Similars != null ? Similars : new Relations[0];
    }

    public void setSimilars(Relations[] Similars) {
        this.Similars = Similars;
    }

    public List<Relations> getRelations() {
        return Relations != null ? Relations : new ArrayList<>();
    }

    public void setRelations(List<Relations> Relations) {
        this.Relations = Relations;
    }

    public String getHeaderImageUrl() {
        // Uses only the first file, under a different path segment than getHeaderImageUrls. With
        // no files the result is an empty string.
        return getFiles() != null && getFiles().length > 0 ? "http://cms.example/images/95/450x300/" + getFiles()[0].getId() : "";
    }

    public ArrayList<String> getHeaderImageUrls() {
        ArrayList<String> headerImageUrls = new ArrayList<String>();
        // Builds one URL per file, in array order. With no files the list holds one empty string
        // instead of being empty, so the result always has at least one entry. Files with ids 7
        // and 9 give two URLs ending in /7 and /9.
        if (getFiles() != null && getFiles().length > 0) {
            for (int k = 0; k < getFiles().length; k++) {
                String headerImageUrl = "http://cms.example/images/95/0x0/" + getFiles()[k].getId();
                headerImageUrls.add(headerImageUrl);
            }
        } else {
            headerImageUrls.add("");
        }
        return headerImageUrls;
    }
    public Files[] getFiles() {
        // Never returns null, so the null checks in the image URL methods only ever see an array.
        return Files != null ? Files : new Files[0];
    }

    public void setFiles(Files[] Files) {
        this.Files = Files;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    public String getTitle() {
        return Title != null ? Title : "";
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", Status = " + Status + ", Similars = " + Similars + ", Relations = " + Relations + ", Files = " + Files + ", CreatedDate = " + CreatedDate + ", Title = " + Title + ", Text = " + "]";
    }

    /**
     * Keeps only an id per file. A null id reads as "0", which then becomes the last segment of
     * the image URL.
     */
    private static class Files {
        private String id;

        public String getId() {
            return id != null ? id : "0";
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "ClassPojo [id = " + id + "]";
        }
    }


    public static class Relations implements Parcelable {
        private String id;
        private String StoreLink;
        private String Gender;
        private String TradeMark;
        private String IdOnStore;
        private String Text;
        private String Price;

        private String ProductType;
        private ArrayList<RelationsProperties> Properties;
        private Files[] Files;
        private MediaFiles[] MediaFiles;

        /**
         * Reads the eight strings in exactly the order writeToParcel writes them, with ProductType
         * between TradeMark and IdOnStore. Changing one order without the other shifts every later
         * field. Properties, Files and MediaFiles are not in the parcel. After unparceling, the
         * image and video getters fall back to their empty defaults, while getProperties returns
         * null.
         */
        protected Relations(Parcel in) {
            id = in.readString();
            StoreLink = in.readString();
            Gender = in.readString();
            TradeMark = in.readString();
            ProductType = in.readString();
            IdOnStore = in.readString();
            Text = in.readString();
            Price = in.readString();
        }

        /**
         * Only the first media file's path is used. With no media files the result is empty, and a
         * null path also reads as empty through MediaFiles.getPath.
         */
        public String getVideoUrl() {
            String videoUrl = "";
            if (MediaFiles != null && MediaFiles.length > 0) {
                videoUrl = MediaFiles[0].getPath();
            }
            return videoUrl;
        }

        public void setMediaFiles(MediaFiles[] MediaFiles) {
            this.MediaFiles = MediaFiles;
        }

        public String getPrice() {
            return Price != null ? Price : "";
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public String getId() {
            return id != null ? id : "0";
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStoreLink() {
            return StoreLink != null ? StoreLink : "";
        }

        public void setStoreLink(String StoreLink) {
            this.StoreLink = StoreLink;
        }

        public String getGender() {
            return Gender;
        }

        public ArrayList<RelationsProperties> getProperties() {
            return Properties;
        }

        public void setGender(String Gender) {
            this.Gender = Gender;
        }

        public String getTradeMark() {
            return TradeMark != null ? TradeMark : "";
        }

        public void setTradeMark(String TradeMark) {
            this.TradeMark = TradeMark;
        }

        public String getIdOnStore() {
            return IdOnStore != null ? IdOnStore : "";
        }

        public void setIdOnStore(String IdOnStore) {
            this.IdOnStore = IdOnStore;
        }

        public String getText() {
            // An empty paragraph holding only a non-breaking space, compared ignoring case, counts
            // as no text and comes back as an empty string.
            return Text != null && !Text.equalsIgnoreCase("<p>&nbsp;</p>") ? Text : "";
        }

        public void setText(String Text) {
            this.Text = Text;
        }

        public String getProductType() {
            return ProductType != null ? ProductType : "";
        }

        public void setProductType(String productType) {
            ProductType = productType;
        }
        /**
         * Follows the same rule as getHeaderImageUrls: one URL per file, or a single empty string
         * when there are none.
         */
        public ArrayList<String> getRelationImageUrl() {
            ArrayList<String> similarImageUrls = new ArrayList<>();
            if (getFiles() != null && getFiles().length > 0) {
                for (int k = 0; k < getFiles().length; k++) {
                    String similarImageUrl = "http://cms.example/images/95/0x0/" + getFiles()[k].getId();
                    similarImageUrls.add(similarImageUrl);
                }
            } else {
                similarImageUrls.add("");
            }

            return similarImageUrls;
        }
        public String getRelationThumbnailImageUrl() {
            // Thumbnail of the first file only, or an empty string when the relation has no files.
            return getFiles() != null && getFiles().length > 0 ? "http://cms.example/images/95/0x0/" + getFiles()[0].getId() : "";
        }
        private Files[] getFiles() {
            return Files != null ? Files : new Files[0];
        }

        public void setFiles(Files[] Files) {
            this.Files = Files;
        }

        @Override
        public int describeContents() {
            // Zero declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public String toString() {
            return "ClassPojo [id = " + id + ", StoreLink = " + StoreLink + ", Gender = " + Gender + ", TradeMark = " + TradeMark + ", IdOnStore = " + IdOnStore + ", Text = " + Text + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(StoreLink);
            dest.writeString(Gender);
            dest.writeString(TradeMark);
            dest.writeString(ProductType);
            dest.writeString(IdOnStore);
            dest.writeString(Text);
            dest.writeString(Price);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild Relations objects and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<Relations> CREATOR = new Parcelable.Creator<Relations>() {
            @Override
            public Relations createFromParcel(Parcel in) {
                return new Relations(in);
            }

            @Override
            public Relations[] newArray(int size) {
                return new Relations[size];
            }
        };
    }

    /**
     * Holds only a media path; a null path reads as an empty string.
     */
    private static class MediaFiles {
        private String Path;

        public String getPath() {
            return Path != null ? Path : "";
        }

        public void setPath(String Path) {
            this.Path = Path;
        }

    }

}
