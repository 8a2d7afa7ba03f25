/*
 * Parcelable description of a property: two name fields, an int type, a required flag, a value and
 * a list of PropertiesSelectedValue entries. Instances come only from a Parcel, and writeToParcel
 * mirrors the constructor field for field, handing the nested list to the child class's own
 * CREATOR.
 */
package ralroren.ekranda.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RelationsProperties implements Parcelable {

    private String IxName;
    private String Name;
    private int type;
    private boolean isRequired;
    private String value;

    private ArrayList<PropertiesSelectedValue> SelectValues;

    public String getIxName() {
        return IxName;
    }

    public String getName() {
        return Name;
    }

    public int getType() {
        return type;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<PropertiesSelectedValue> getSelectValues() {
        return SelectValues;
    }

    protected RelationsProperties(Parcel in) {
        IxName = in.readString();
        Name = in.readString();
        type = in.readInt();
        isRequired = in.readByte() != 0;
        value = in.readString();
        // Builds each list element with PropertiesSelectedValue.CREATOR; a list written as null
        // comes back as null, so getSelectValues can return null.
        SelectValues = in.createTypedArrayList(PropertiesSelectedValue.CREATOR);
    }

    public static final Creator<RelationsProperties> CREATOR = new Creator<RelationsProperties>() {
        @Override
        public RelationsProperties createFromParcel(Parcel in) {
            return new RelationsProperties(in);
        }

        @Override
        public RelationsProperties[] newArray(int size) {
            return new RelationsProperties[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the constructor exactly: IxName, Name, type, isRequired, value,
     * SelectValues.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.IxName);
        dest.writeString(this.Name);
        dest.writeInt(this.type);
        dest.writeByte((byte) (this.isRequired ? 1 : 0));
        dest.writeString(this.value);
        dest.writeTypedList(this.SelectValues);
    }
}
