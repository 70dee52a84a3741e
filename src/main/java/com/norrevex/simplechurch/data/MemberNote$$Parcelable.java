/*
 * Writes a MemberNote to an Android Parcel and reads it back, keyed through an IdentityCollection
 * so an instance already written in the same pass becomes just its key. The nullable canEdit
 * Boolean is written before the note text, using a marker int of -1 for null or 1 followed by 1 or
 * 0. read must consume these values in that order.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MemberNote$$Parcelable
    implements Parcelable, ParcelWrapper<com.norrevex.simplechurch.data.MemberNote>
{

    /**
     * The wrapped note, returned by getParcel.
     */
    private com.norrevex.simplechurch.data.MemberNote memberNote$$0;

    public MemberNote$$Parcelable(com.norrevex.simplechurch.data.MemberNote note)
    {
        memberNote$$0 = note;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(memberNote$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.norrevex.simplechurch.data.MemberNote memberNote, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // Returns -1 for a note not yet written with this collection.
        int key = identitycollection.getKey(memberNote);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identitycollection.put(memberNote));
            // Three states: null writes -1, true writes 1 then 1, false writes 1 then 0.
            if(memberNote.canEdit == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(memberNote.canEdit.booleanValue() ? 1 : 0);
            }
            parcel.writeString(memberNote.text);
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public com.norrevex.simplechurch.data.MemberNote getParcel()
    {
        return memberNote$$0;
    }

    public static final Parcelable.Creator<MemberNote$$Parcelable> CREATOR = new Parcelable.Creator<MemberNote$$Parcelable>() {

        public MemberNote$$Parcelable createFromParcel(Parcel parcel)
        {
            return new MemberNote$$Parcelable(MemberNote$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MemberNote$$Parcelable[] newArray(int i)
        {
            return new MemberNote$$Parcelable[i];
        }

    }
;

    /**
     * Reads what write produced; a reserved key with no finished instance means a construction
     * loop and throws ParcelerRuntimeException.
     */
    public static com.norrevex.simplechurch.data.MemberNote read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if(identitycollection.containsKey(identity))
        {
            if(identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (com.norrevex.simplechurch.data.MemberNote)identitycollection.get(identity);
        } else
        {
            int reservation = identitycollection.reserve();
            MemberNote memberNote = new MemberNote();
            identitycollection.put(reservation, memberNote);
            // The marker is read first and the value int only when the marker is 0 or more, so a
            // null canEdit consumes one int.
            memberNote.canEdit = parcel.readInt() >= 0 ? Boolean.valueOf(parcel.readInt() == 1) : null;
            memberNote.text = parcel.readString();
            // Files the note under the parcel's key for later references in this pass.
            identitycollection.put(identity, memberNote);
            return memberNote;
        }
    }

}
