// Stands in for Huawei's scan kit (com.huawei.hms:scanplus), which no registry here serves:
// only the members that this library calls. Not packaged into the library's jar.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One decoded code: its type (the kit's numbering: 1 QR code, 2 Aztec, 4 Data Matrix, ...) and its text.
 */
public class HmsScan implements Parcelable {
    public int scanType;
    public String originalValue;

    public HmsScan(int scanType, String originalValue) {
        this.scanType = scanType;
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels only the type and then the text, which createFromParcel reads back in that
        // order; the kit's class carries more fields.
        dest.writeInt(scanType);
        dest.writeString(originalValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in.readInt(), in.readString());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
