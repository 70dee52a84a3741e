/*
 * Writes a MemberGroup to an Android Parcel and reads it back through a static write and read that
 * share an IdentityCollection, so an instance seen earlier in the same pass is written as just its
 * key. Primitive booleans are stored as ints 1 or 0 and read as true only for 1. The field order
 * gid, visibleMembership, mgActive, name, visibilityUsers must match in both methods.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MemberGroup$$Parcelable
    implements Parcelable, ParcelWrapper<com.norrevex.simplechurch.data.MemberGroup>
{

    /**
     * Wrapped group, given to the constructor and returned by getParcel.
     */
    private com.norrevex.simplechurch.data.MemberGroup memberGroup$$2;

    public MemberGroup$$Parcelable(com.norrevex.simplechurch.data.MemberGroup memberGroup)
    {
        memberGroup$$2 = memberGroup;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(memberGroup$$2, parcel, i, new IdentityCollection());
    }

    public static void write(com.norrevex.simplechurch.data.MemberGroup memberGroup, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int key = identitycollection.getKey(memberGroup);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // The key returned by put is written before the fields so read can register the object
            // under it.
            parcel.writeInt(identitycollection.put(memberGroup));
            parcel.writeLong(memberGroup.gid);
            // For example, visibleMembership true and mgActive false write 1 then 0.
            parcel.writeInt(memberGroup.visibleMembership ? 1 : 0);
            parcel.writeInt(memberGroup.mgActive ? 1 : 0);
            parcel.writeString(memberGroup.name);
            parcel.writeInt(memberGroup.visibilityUsers ? 1 : 0);
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public com.norrevex.simplechurch.data.MemberGroup getParcel()
    {
        return memberGroup$$2;
    }

    public static final Parcelable.Creator<MemberGroup$$Parcelable> CREATOR = new Parcelable.Creator<MemberGroup$$Parcelable>() {

        public MemberGroup$$Parcelable createFromParcel(Parcel parcel)
        {
            return new MemberGroup$$Parcelable(MemberGroup$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MemberGroup$$Parcelable[] newArray(int i)
        {
            return new MemberGroup$$Parcelable[i];
        }

    }
;

    /**
     * Reverses write: a known key returns the stored group, a reserved one throws, and a new key
     * reads the five fields in write's order.
     */
    public static com.norrevex.simplechurch.data.MemberGroup read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if(identitycollection.containsKey(identity))
        {
            if(identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (com.norrevex.simplechurch.data.MemberGroup)identitycollection.get(identity);
        } else
        {
            int reservation = identitycollection.reserve();
            MemberGroup memberGroup = new MemberGroup();
            identitycollection.put(reservation, memberGroup);
            memberGroup.gid = parcel.readLong();
            // Any value other than 1 reads as false.
            memberGroup.visibleMembership = parcel.readInt() == 1;
            memberGroup.mgActive = parcel.readInt() == 1;
            memberGroup.name = parcel.readString();
            memberGroup.visibilityUsers = parcel.readInt() == 1;
            // Filing under the parcel's key lets later references in this pass return this
            // instance.
            identitycollection.put(identity, memberGroup);
            return memberGroup;
        }
    }

}
