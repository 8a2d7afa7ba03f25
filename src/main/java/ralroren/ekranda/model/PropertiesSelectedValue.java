/*
 * Carries a name, a value and a selected flag across Android Parcels; it can only be built from a
 * Parcel, as it has no public constructor or setter.
 */
package ralroren.ekranda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PropertiesSelectedValue implements Parcelable {

    private String IxName;
    private String Value;
    private boolean Selected;

    protected PropertiesSelectedValue(Parcel in) {
        IxName = in.readString();
        Value = in.readString();
        // Any nonzero byte reads as true.
        Selected = in.readByte() != 0;
    }

    public String getIxName() {
        return IxName;
    }

    public String getValue() {
        return Value;
    }

    public boolean isSelected() {
        return Selected;
    }

    public static final Creator<PropertiesSelectedValue> CREATOR = new Creator<PropertiesSelectedValue>() {
        @Override
        public PropertiesSelectedValue createFromParcel(Parcel in) {
            return new PropertiesSelectedValue(in);
        }

        @Override
        public PropertiesSelectedValue[] newArray(int size) {
            return new PropertiesSelectedValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the constructor reads: two strings, then the flag as byte 1 or 0;
     * reordering either side corrupts every field after the change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.IxName);
        dest.writeString(this.Value);
        dest.writeByte((byte) (this.Selected ? 1 : 0));
    }
}
