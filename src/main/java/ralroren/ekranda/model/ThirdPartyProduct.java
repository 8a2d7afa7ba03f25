/*
 * Holds one external product as strings plus a parent flag and a list of SIZES entries. getSIZES
 * is the only getter with a side effect: it inserts a placeholder SIZES at the head of the stored
 * list, so whatever reads the list afterwards, toString included, sees that entry first. getIMAGE
 * replaces null with an empty string, while getImageAsList wraps the raw field.
 */
package ralroren.ekranda.model;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyProduct {

    private String RENK;

    private String PRICE;

    private boolean IS_PARENT;

    private String NAME;

    private String DESCRIPTION;

    private List<SIZES> SIZES;

    private String IMAGE;

    private String STOCK;

    private String ID;

    private String DIZI;

    private String URL;

    private String BRAND;

    private String SPECIALPRICE;

    public String getRENK() {
        return RENK;
    }

    public void setRENK(String RENK) {
        this.RENK = RENK;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public boolean getIS_PARENT() {
        return IS_PARENT;
    }

    public void setIS_PARENT(boolean IS_PARENT) {
        this.IS_PARENT = IS_PARENT;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    /**
     * On a list of two real sizes the first call inserts the placeholder, giving three entries;
     * later calls find product id "-1" at index 0 and return the same three. An empty list gets
     * just the placeholder. The stored list must accept add at index 0, so an unmodifiable list
     * throws here. When SIZES is null the method returns a new empty list without the placeholder
     * and keeps nothing.
     */
    public List<SIZES> getSIZES() {
        if (SIZES != null){
            // prepend the placeholder entry once
            if (SIZES.isEmpty() || !"-1".equals(SIZES.get(0).getPRODUCT_ID())) {
                // The local variable shadows the field, which is why the insert goes through
                // this.SIZES; the placeholder uses "-1" for both product id and stock and a fixed
                // label as its size.
                SIZES SIZES = new SIZES("false", "-1", "-1", "Beden&\nÖlçü");
                this.SIZES.add(0, SIZES);
            }

            return SIZES;
        }else
            return new ArrayList<>();
    }

    public void setSIZES(List<SIZES> SIZES) {
        this.SIZES = SIZES;
    }

    public String getIMAGE() {
        return IMAGE != null ? IMAGE : "";
    }

    /**
     * Adds IMAGE unchanged, so a null image gives a one-element list holding null rather than an
     * empty string.
     */
    public ArrayList<String> getImageAsList() {
        ArrayList<String> listImages = new ArrayList<>(1);
        listImages.add(this.IMAGE);

        return listImages;
    }

    public void setIMAGE(String IMAGE) {
        this.IMAGE = IMAGE;
    }

    public String getSTOCK() {
        return STOCK;
    }

    public void setSTOCK(String STOCK) {
        this.STOCK = STOCK;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDIZI() {
        return DIZI;
    }

    public void setDIZI(String DIZI) {
        this.DIZI = DIZI;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public String getSPECIALPRICE() {
        return SPECIALPRICE;
    }

    public void setSPECIALPRICE(String SPECIALPRICE) {
        this.SPECIALPRICE = SPECIALPRICE;
    }

    @Override
    public String toString() {
        return "ClassPojo [RENK = " + RENK + ", PRICE = " + PRICE + ", NAME = " + NAME + ", IS_PARENT = " + IS_PARENT + ", DESCRIPTION = " + DESCRIPTION + ", SIZES = " + SIZES + ", IMAGE = " + IMAGE + ", STOCK = " + STOCK + ", ID = " + ID + ", DIZI = " + DIZI + ", URL = " + URL + ", BRAND = " + BRAND + ", SPECIALPRICE = " + SPECIALPRICE + "]";
    }

    /**
     * One size option of a product; every value, including CHILD_ACTIVE and STOCK, is kept as a
     * string.
     */
    public static class SIZES {

        private String CHILD_ACTIVE;

        private String PRODUCT_ID;

        private String STOCK;

        private String SIZE;

        public SIZES(String CHILD_ACTIVE, String PRODUCT_ID, String STOCK, String SIZE) {
            this.CHILD_ACTIVE = CHILD_ACTIVE;
            this.PRODUCT_ID = PRODUCT_ID;
            this.STOCK = STOCK;
            this.SIZE = SIZE;
        }

        public String getCHILD_ACTIVE() {
            return CHILD_ACTIVE;
        }

        public void setCHILD_ACTIVE(String CHILD_ACTIVE) {
            this.CHILD_ACTIVE = CHILD_ACTIVE;
        }

        public String getPRODUCT_ID() {
            return PRODUCT_ID;
        }

        public void setPRODUCT_ID(String PRODUCT_ID) {
            this.PRODUCT_ID = PRODUCT_ID;
        }

        public String getSTOCK() {
            return STOCK;
        }

        public void setSTOCK(String STOCK) {
            this.STOCK = STOCK;
        }

        public String getSIZE() {
            return SIZE;
        }

        public void setSIZE(String SIZE) {
            this.SIZE = SIZE;
        }

        @Override
        public String toString() {
            return "ClassPojo [CHILD_ACTIVE = " + CHILD_ACTIVE + ", PRODUCT_ID = " + PRODUCT_ID + ", STOCK = " + STOCK + ", SIZE = " + SIZE + "]";
        }
    }

}
