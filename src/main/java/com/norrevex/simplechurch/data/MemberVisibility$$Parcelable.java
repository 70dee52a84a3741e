/*
 * Writes a MemberVisibility into an Android Parcel and rebuilds it from one. writeToParcel and
 * CREATOR hand the work to the static write and read methods, which share one record layout: an
 * identity key, then a presence flag for each of the nine Integer fields, followed by the field's
 * value when it is present. An IdentityCollection maps instances to keys, so an object met twice
 * is written once and read back as the same instance.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MemberVisibility$$Parcelable implements Parcelable, ParcelWrapper<MemberVisibility> {

    /**
     * The wrapped instance: writeToParcel serializes it, and getParcel returns it.
     */
    private MemberVisibility memberVisibility$$0;

    public static final Creator<MemberVisibility$$Parcelable> CREATOR = new Creator<MemberVisibility$$Parcelable>() {
        @Override
        public MemberVisibility$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each call starts a fresh IdentityCollection, so back-references resolve only within
            // a single parcel.
            return new MemberVisibility$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public MemberVisibility$$Parcelable[] newArray(int size) {
            return new MemberVisibility$$Parcelable[size];
        }
    };

    public MemberVisibility$$Parcelable(MemberVisibility memberVisibility$$1) {
        memberVisibility$$0 = memberVisibility$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags) {
        // A new IdentityCollection per call means shared instances are detected only within this
        // one write.
        write(memberVisibility$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(MemberVisibility memberVisibility$$1, Parcel parcel$$3, int flags, IdentityCollection identityCollection$$1) {
        // getKey returns -1 for an instance not yet written. A known instance is written as its
        // key alone, and read returns the existing object for that key.
        int int$$3 = identityCollection$$1.getKey(memberVisibility$$1);
        if (int$$3 != -1) {
            parcel$$3.writeInt(int$$3);
        } else {
            // put assigns the new key, which is written first so that read can tell a fresh record
            // from a back-reference.
            parcel$$3.writeInt(identityCollection$$1.put(memberVisibility$$1));
            // Each field is written as a flag int, then possibly a value. Null writes only -1,
            // while address = 0 writes 1 and then 0. The field order here must match the order
            // read uses.
            if (memberVisibility$$1.phoneCell == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.phoneCell);
            }
            if (memberVisibility$$1.address == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.address);
            }
            if (memberVisibility$$1.phoneWork == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.phoneWork);
            }
            if (memberVisibility$$1.secondaryEmail == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.secondaryEmail);
            }
            if (memberVisibility$$1.mail == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.mail);
            }
            if (memberVisibility$$1.address2 == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.address2);
            }
            if (memberVisibility$$1.phoneHome == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.phoneHome);
            }
            if (memberVisibility$$1.dateBirth == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.dateBirth);
            }
            if (memberVisibility$$1.age == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(memberVisibility$$1.age);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MemberVisibility getParcel() {
        return memberVisibility$$0;
    }

    public static MemberVisibility read(Parcel parcel$$5, IdentityCollection identityCollection$$3) {
        int int$$2 = parcel$$5.readInt();
        // A key that is already known refers to an instance built earlier from this parcel. A
        // reserved key refers to one still being built, which is treated as a loop and aborts.
        if (identityCollection$$3.containsKey(int$$2)) {
            if (identityCollection$$3.isReserved(int$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (MemberVisibility) identityCollection$$3.get(int$$2);
        } else {
            // The slot is reserved and filled with the empty instance before any field is read.
            int int$$3 = identityCollection$$3.reserve();
            MemberVisibility memberVisibility$$2 = new MemberVisibility();
            identityCollection$$3.put(int$$3, memberVisibility$$2);
            // The first readInt is the presence flag. Only when it is non-negative is a second int
            // read as the value, matching write's -1 or 1 scheme.
            memberVisibility$$2.phoneCell = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.address = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.phoneWork = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.secondaryEmail = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.mail = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.address2 = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.phoneHome = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.dateBirth = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            memberVisibility$$2.age = parcel$$5.readInt() < 0 ? null : parcel$$5.readInt();
            // The instance is also stored under the key read from the parcel, so later
            // back-references carrying that key return this object.
            identityCollection$$3.put(int$$2, memberVisibility$$2);
            return memberVisibility$$2;
        }
    }
}
