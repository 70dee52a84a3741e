/*
 * Writes an InteractionType to an Android Parcel and reads it back, sharing an IdentityCollection
 * so an instance already written in the same pass is stored as its key only. The static write and
 * read must agree on the order: identity key, sortOrder, name, then aid. Each Long is preceded by
 * a marker int of -1 for null or 1 for present.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InteractionType$$Parcelable
    implements Parcelable, ParcelWrapper<com.norrevex.simplechurch.data.InteractionType>
{

    /**
     * Instance held by this wrapper, returned by getParcel.
     */
    private com.norrevex.simplechurch.data.InteractionType interactionType$$0;

    public InteractionType$$Parcelable(com.norrevex.simplechurch.data.InteractionType type)
    {
        interactionType$$0 = type;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(interactionType$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.norrevex.simplechurch.data.InteractionType interactiontype, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 means not yet written in this pass, so the full field set follows the new key.
        int key = identitycollection.getKey(interactiontype);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identitycollection.put(interactiontype));
            // For example, sortOrder 5 writes 1 then 5L; null writes only -1.
            if(interactiontype.sortOrder == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeLong(interactiontype.sortOrder.longValue());
            }
            parcel.writeString(interactiontype.name);
            if(interactiontype.aid == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeLong(interactiontype.aid.longValue());
            }
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public com.norrevex.simplechurch.data.InteractionType getParcel()
    {
        return interactionType$$0;
    }

    /**
     * Each parcel read starts a fresh collection, matching the fresh one writeToParcel uses.
     */
    public static final Parcelable.Creator<InteractionType$$Parcelable> CREATOR = new Parcelable.Creator<InteractionType$$Parcelable>() {

        public InteractionType$$Parcelable createFromParcel(Parcel parcel)
        {
            return new InteractionType$$Parcelable(InteractionType$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public InteractionType$$Parcelable[] newArray(int i)
        {
            return new InteractionType$$Parcelable[i];
        }

    }
;

    public static com.norrevex.simplechurch.data.InteractionType read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if(identitycollection.containsKey(identity))
        {
            // A key that is reserved but not yet filled means the object is still being built, so
            // reading cannot continue.
            if(identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (com.norrevex.simplechurch.data.InteractionType)identitycollection.get(identity);
        } else
        {
            int reservation = identitycollection.reserve();
            InteractionType interactiontype = new InteractionType();
            // The empty instance is registered before its fields are read, as in the other
            // wrappers, though this type holds no nested objects.
            identitycollection.put(reservation, interactiontype);
            interactiontype.sortOrder = parcel.readInt() >= 0 ? Long.valueOf(parcel.readLong()) : null;
            interactiontype.name = parcel.readString();
            interactiontype.aid = parcel.readInt() >= 0 ? Long.valueOf(parcel.readLong()) : null;
            // Stores the result under the identity read from the parcel so later keys equal to it
            // resolve to this object.
            identitycollection.put(identity, interactiontype);
            return interactiontype;
        }
    }

}
