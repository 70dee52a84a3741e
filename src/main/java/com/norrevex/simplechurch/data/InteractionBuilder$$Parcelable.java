/*
 * Turns an InteractionBuilder into an Android Parcel and back through a static write and read that
 * share an IdentityCollection, so each object is written once and any repeat is written as its
 * integer key. writeToParcel and CREATOR each start a fresh collection. write and read must keep
 * the same field order and encoding. The nested existing Interaction goes through
 * Interaction$$Parcelable with the same collection.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InteractionBuilder$$Parcelable
    implements Parcelable, ParcelWrapper<com.norrevex.simplechurch.data.InteractionBuilder>
{

    private com.norrevex.simplechurch.data.InteractionBuilder interactionBuilder$$0;

    public InteractionBuilder$$Parcelable(com.norrevex.simplechurch.data.InteractionBuilder builder)
    {
        interactionBuilder$$0 = builder;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(interactionBuilder$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.norrevex.simplechurch.data.InteractionBuilder interactionBuilder, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // getKey gives -1 for an object not yet written in this pass; otherwise only its key is
        // written.
        int key = identitycollection.getKey(interactionBuilder);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // The key from put goes first so read can register the rebuilt object under it.
            parcel.writeInt(identitycollection.put(interactionBuilder));
            parcel.writeString(interactionBuilder.summary);
            parcel.writeString(interactionBuilder.op);
            parcel.writeString(interactionBuilder.instructions);
            parcel.writeString(interactionBuilder.validationMessage);
            // Nullable fields get a marker: null writes only -1, true writes 1 then 1, false
            // writes 1 then 0.
            if(interactionBuilder.isNew == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(interactionBuilder.isNew.booleanValue() ? 1 : 0);
            }
            parcel.writeString(interactionBuilder.dateCompleteBy);
            if(interactionBuilder.assignedUid == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeLong(interactionBuilder.assignedUid.longValue());
            }
            if(interactionBuilder.uid == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeLong(interactionBuilder.uid.longValue());
            }
            // Passing the same collection lets an Interaction already written in this parcel be
            // stored as a key only.
            Interaction$$Parcelable.write(interactionBuilder.existing, parcel, i, identitycollection);
            parcel.writeString(interactionBuilder.uName);
            parcel.writeString(interactionBuilder.dateCompleted);
            parcel.writeString(interactionBuilder.assignedName);
            parcel.writeInt(interactionBuilder.aid);
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public com.norrevex.simplechurch.data.InteractionBuilder getParcel()
    {
        return interactionBuilder$$0;
    }

    public static final Parcelable.Creator<InteractionBuilder$$Parcelable> CREATOR = new Parcelable.Creator<InteractionBuilder$$Parcelable>() {

        public InteractionBuilder$$Parcelable createFromParcel(Parcel parcel)
        {
            return new InteractionBuilder$$Parcelable(InteractionBuilder$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public InteractionBuilder$$Parcelable[] newArray(int i)
        {
            return new InteractionBuilder$$Parcelable[i];
        }

    }
;

    /**
     * Reads what write produced, in the same order; a known key returns the stored instance, and a
     * reserved key whose object is still being built throws.
     */
    public static com.norrevex.simplechurch.data.InteractionBuilder read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if(identitycollection.containsKey(identity))
        {
            if(identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (com.norrevex.simplechurch.data.InteractionBuilder)identitycollection.get(identity);
        } else
        {
            int reservation = identitycollection.reserve();
            InteractionBuilder builder = new InteractionBuilder();
            // The empty builder is stored in a reserved slot before any field is read, while the
            // nested Interaction is still to come.
            identitycollection.put(reservation, builder);
            builder.summary = parcel.readString();
            builder.op = parcel.readString();
            builder.instructions = parcel.readString();
            builder.validationMessage = parcel.readString();
            // The value is read only when the marker is 0 or more, so a null consumes one int and
            // a present Long consumes an int and a long.
            builder.isNew = parcel.readInt() >= 0 ? Boolean.valueOf(parcel.readInt() == 1) : null;
            builder.dateCompleteBy = parcel.readString();
            builder.assignedUid = parcel.readInt() >= 0 ? Long.valueOf(parcel.readLong()) : null;
            builder.uid = parcel.readInt() >= 0 ? Long.valueOf(parcel.readLong()) : null;
            builder.existing = Interaction$$Parcelable.read(parcel, identitycollection);
            builder.uName = parcel.readString();
            builder.dateCompleted = parcel.readString();
            builder.assignedName = parcel.readString();
            builder.aid = parcel.readInt();
            // Files the finished builder under the parcel's key so later references to that key
            // return this object.
            identitycollection.put(identity, builder);
            return builder;
        }
    }

}
