/*
 * Holds one left-menu entry: title, path, custom type, id and attached files whose metadata can
 * carry a sponsor link. The two sponsor getters read only the first file and its Metadata. They
 * return an empty string when there are no files or when the first file has no Metadata.
 */
package ralroren.ekranda.model;

public class LeftMenuItem {

    private String CustomType;
    private String SelfPath;
    private String _Id;
    private String Title;
    private Files[] Files;

    public LeftMenuItem.Files[] getFiles() {
        // Returns the field as it is, so the result can be null, and both sponsor getters check
        // for that first.
        return Files;
    }

    public void setFiles(LeftMenuItem.Files[] Files) {
        this.Files = Files;
    }

    public String getSelfPath() {
        return SelfPath != null ? SelfPath : "";
    }

    public void setSelfPath(String SelfPath) {
        this.SelfPath = SelfPath;
    }

    public String getCustomType() {
        return CustomType;
    }

    public void setCustomType(String CustomType) {
        this.CustomType = CustomType;
    }

    public String get_Id() {
        return _Id;
    }

    public void set_Id(String _Id) {
        this._Id = _Id;
    }

    public String getTitle() {
        return Title != null ? Title : "";
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
    public String getSponsorRedirectUrl() {
        // A null array gives an empty string. A non-empty array whose first file has Metadata
        // gives its EmbedCode, which itself defaults to empty. Every other case gives an empty
        // string.
        return getFiles() == null ? "" : getFiles().length > 0 && getFiles()[0].getMetadata() != null ? getFiles()[0].getMetadata().getEmbedCode() : "";
    }
    public String getSponsorImageUrl() {
        // Requires Metadata on the first file even though only that file's id goes into the URL,
        // so a sponsor file without Metadata yields an empty string.
        return getFiles() == null ? "" : getFiles().length > 0 && getFiles()[0].getMetadata() != null ? "http://cms.example/images/95/0x0/" + getFiles()[0].getId() : "";
    }
    @Override
    public String toString() {
        return "ClassPojo [CustomType = " + CustomType + ", _Id = " + _Id + ", SelfPath = " + SelfPath + ", Title = " + Title + "]";
    }

    /**
     * Unlike ContentDetail's Files, getId here has no default, so a null id comes back as null.
     */
    private static class Files {
        private Metadata Metadata;
        private String FileName;
        private String id;

        public String getId() {
            return id;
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

        public LeftMenuItem.Metadata getMetadata() {
            return Metadata;
        }

        public void setMetadata(LeftMenuItem.Metadata Metadata) {
            this.Metadata = Metadata;
        }

        @Override
        public String toString() {
            return "ClassPojo [id = " + id + ", FileName = " + FileName + ", Metadata = " + Metadata + "]";
        }

    }

    /**
     * Only EmbedCode and Title default to empty strings; Section and Description can come back
     * null.
     */
    private static class Metadata {

        private String Section;
        private String Description;
        private String EmbedCode;
        private String Title;


        public String getSection() {
            return Section;
        }

        public void setSection(String Section) {
            this.Section = Section;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public String getEmbedCode() {
            return EmbedCode != null ? EmbedCode : "";
        }

        public void setEmbedCode(String EmbedCode) {
            this.EmbedCode = EmbedCode;
        }

        public String getTitle() {
            return Title != null ? Title : "";
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        @Override
        public String toString() {
            return "ClassPojo [Section = " + Section + ", Description = " + Description + ", EmbedCode = " + EmbedCode + ", Title = " + Title + "]";
        }

    }
}
