/*
 * Writes a Member and everything it holds into an Android Parcel, and rebuilds it from one, by
 * wrapping a single Member wherever a Parcelable is required. write emits every field in a fixed
 * order and recurses into the note, the groups, the visibility and the family members. read
 * consumes the same values in exactly the same order, so the two sequences must stay aligned field
 * for field. A Parceler IdentityCollection is shared across the whole recursion and gives each
 * object an integer key. An object already written is then emitted only as its key and restored as
 * the same instance, which lets family members refer back to each other without endless recursion.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Member$$Parcelable implements Parcelable, ParcelWrapper<com.norrevex.simplechurch.data.Member> {

    /**
     * The Member that getParcel hands back, either as given to the constructor or as rebuilt by
     * CREATOR from a parcel.
     */
    private com.norrevex.simplechurch.data.Member member;

    public Member$$Parcelable(com.norrevex.simplechurch.data.Member wrappedMember) {
        member = wrappedMember;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh identity collection is used for each top-level write, because keys only mean
        // something within one parcel.
        write(member, parcel, flags, new IdentityCollection());
    }

    public static void write(com.norrevex.simplechurch.data.Member member, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet seen during this write.
        int key = identityMap.getKey(member);
        if (key != -1) {
            // This member was already written, so only its key goes out, and read resolves that
            // key to the instance it built earlier.
            parcel.writeInt(key);
        } else {
            // The member is registered before any of its fields are written, so a family list that
            // leads back to this member takes the key branch above instead of recursing forever.
            parcel.writeInt(identityMap.put(member));
            parcel.writeString(member.address2Label);
            // Nullable Long layout: a -1 marker for null, otherwise a 1 marker followed by the
            // value. read treats any negative marker as null.
            if (member.fid == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(member.fid);
            }
            parcel.writeString(member.country);
            parcel.writeString(member.rfidtagAlt);
            parcel.writeString(member.city2);
            parcel.writeString(member.mail);
            parcel.writeString(member.state2);
            parcel.writeString(member.country2);
            // Nullable Boolean layout: a marker and then the value as an int, so false is written
            // as 1 followed by 0, and null is written as just -1.
            if (member.isCurrentUser == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.isCurrentUser ? 1 : 0);
            }
            parcel.writeString(member.password);
            parcel.writeString(member.familyLabel);
            parcel.writeString(member.preferredName);
            parcel.writeString(member.state);
            parcel.writeString(member.fname);
            parcel.writeString(member.addressEndDate);
            parcel.writeString(member.zipcode);
            if (member.hasPicture == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.hasPicture ? 1 : 0);
            }
            parcel.writeString(member.phoneWork);
            parcel.writeString(member.text3);
            parcel.writeString(member.text11);
            parcel.writeString(member.text4);
            parcel.writeString(member.text10);
            parcel.writeString(member.text1);
            parcel.writeString(member.text2);
            parcel.writeString(member.text12);
            parcel.writeString(member.text7);
            parcel.writeString(member.text8);
            parcel.writeString(member.text5);
            parcel.writeString(member.text6);
            parcel.writeString(member.dateBirth);
            if (member.updated == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(member.updated);
            }
            if (member.male == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(member.male);
            }
            parcel.writeString(member.text9);
            // Nested objects are written inline by their own writers with the same identityMap, so
            // an instance shared across the graph keeps a single key.
            MemberNote$$Parcelable.write(member.note, parcel, flags, identityMap);
            parcel.writeString(member.secondaryEmail);
            parcel.writeString(member.formalFullName);
            parcel.writeString(member.city);
            if (member.envNum == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(member.envNum);
            }
            if (member.canEdit == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.canEdit ? 1 : 0);
            }
            parcel.writeString(member.phoneHome);
            parcel.writeString(member.addressLabel);
            if (member.canView == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.canView ? 1 : 0);
            }
            if (member.uid == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(member.uid);
            }
            parcel.writeString(member.lname);
            parcel.writeString(member.phoneCell);
            if (member.canEditPicture == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.canEditPicture ? 1 : 0);
            }
            parcel.writeString(member.dateBaptism);
            parcel.writeString(member.password2);
            parcel.writeString(member.addressStartDate);
            parcel.writeString(member.relationship);
            parcel.writeString(member.rfidtag);
            parcel.writeString(member.dateDied);
            parcel.writeString(member.address);
            parcel.writeString(member.date9);
            parcel.writeString(member.address2);
            parcel.writeString(member.date8);
            parcel.writeString(member.date7);
            parcel.writeString(member.zipcode2);
            parcel.writeString(member.date6);
            if (member.givesWithFamily == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.givesWithFamily ? 1 : 0);
            }
            parcel.writeString(member.date5);
            parcel.writeString(member.date4);
            // Lists are written as -1 for null, otherwise as their size followed by each element.
            // An empty list writes 0 and reads back as an empty list, not as null.
            if (member.groups == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(member.groups.size());
                for (com.norrevex.simplechurch.data.MemberGroup memberGroup : member.groups) {
                    MemberGroup$$Parcelable.write(memberGroup, parcel, flags, identityMap);
                }
            }
            parcel.writeString(member.date3);
            parcel.writeString(member.date2);
            parcel.writeString(member.date1);
            if (member.primaryUid == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeLong(member.primaryUid);
            }
            if (member.canEditAllFields == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(member.canEditAllFields ? 1 : 0);
            }
            parcel.writeString(member.address2EndDate);
            MemberVisibility$$Parcelable.write(member.memberVisibility, parcel, flags, identityMap);
            parcel.writeString(member.address2StartDate);
            parcel.writeString(member.date10);
            if (member.family == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(member.family.size());
                for (com.norrevex.simplechurch.data.Member familyMember : member.family) {
                    // Family members go through this same method, so one that is already in
                    // identityMap, such as this member listed in its own family, writes only its
                    // key.
                    write(familyMember, parcel, flags, identityMap);
                }
            }
            parcel.writeString(member.username);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.norrevex.simplechurch.data.Member getParcel() {
        return member;
    }

    /**
     * Android calls this creator to rebuild the wrapper and its Member on the receiving side.
     */
    public static final Parcelable.Creator<Member$$Parcelable> CREATOR = new Parcelable.Creator<Member$$Parcelable>() {
        @Override
        public Member$$Parcelable[] newArray(int size) {
            return new Member$$Parcelable[size];
        }

        @Override
        public Member$$Parcelable createFromParcel(Parcel parcel) {
            // A new identity collection is used for each read, mirroring writeToParcel.
            return new Member$$Parcelable(read(parcel, new IdentityCollection()));
        }
    };

    public static com.norrevex.simplechurch.data.Member read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        // The key has been seen before in this read, so the stream holds a back-reference rather
        // than the member's fields.
        if (identityMap.containsKey(key)) {
            // A key that is reserved but not yet bound to an instance cannot be resolved, so the
            // read stops with an exception instead of returning a placeholder.
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.norrevex.simplechurch.data.Member) identityMap.get(key);
        }
        // reserve takes the next key in sequence, matching the order in which write called put for
        // new objects.
        int reservedKey = identityMap.reserve();
        // The constructor's defaults are replaced by the reads below, including the lists, which
        // may become null.
        com.norrevex.simplechurch.data.Member member = new com.norrevex.simplechurch.data.Member();
        // The empty instance is registered before its fields are read, so a family entry that
        // points back to this member gets this same object, even though its later fields are not
        // filled yet.
        identityMap.put(reservedKey, member);
        member.address2Label = parcel.readString();
        // The marker is read first, and readLong runs only when the marker is not negative, which
        // keeps the stream aligned with what write produced.
        member.fid = parcel.readInt() < 0 ? null : parcel.readLong();
        member.country = parcel.readString();
        member.rfidtagAlt = parcel.readString();
        member.city2 = parcel.readString();
        member.mail = parcel.readString();
        member.state2 = parcel.readString();
        member.country2 = parcel.readString();
        // The value is true only when the stored int is exactly 1; a negative marker gives null
        // and reads no second int.
        member.isCurrentUser = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.password = parcel.readString();
        member.familyLabel = parcel.readString();
        member.preferredName = parcel.readString();
        member.state = parcel.readString();
        member.fname = parcel.readString();
        member.addressEndDate = parcel.readString();
        member.zipcode = parcel.readString();
        member.hasPicture = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.phoneWork = parcel.readString();
        member.text3 = parcel.readString();
        member.text11 = parcel.readString();
        member.text4 = parcel.readString();
        member.text10 = parcel.readString();
        member.text1 = parcel.readString();
        member.text2 = parcel.readString();
        member.text12 = parcel.readString();
        member.text7 = parcel.readString();
        member.text8 = parcel.readString();
        member.text5 = parcel.readString();
        member.text6 = parcel.readString();
        member.dateBirth = parcel.readString();
        member.updated = parcel.readInt() < 0 ? null : parcel.readLong();
        member.male = parcel.readInt() < 0 ? null : parcel.readLong();
        member.text9 = parcel.readString();
        member.note = MemberNote$$Parcelable.read(parcel, identityMap);
        member.secondaryEmail = parcel.readString();
        member.formalFullName = parcel.readString();
        member.city = parcel.readString();
        member.envNum = parcel.readInt() < 0 ? null : parcel.readLong();
        member.canEdit = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.phoneHome = parcel.readString();
        member.addressLabel = parcel.readString();
        member.canView = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.uid = parcel.readInt() < 0 ? null : parcel.readLong();
        member.lname = parcel.readString();
        member.phoneCell = parcel.readString();
        member.canEditPicture = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.dateBaptism = parcel.readString();
        member.password2 = parcel.readString();
        member.addressStartDate = parcel.readString();
        member.relationship = parcel.readString();
        member.rfidtag = parcel.readString();
        member.dateDied = parcel.readString();
        member.address = parcel.readString();
        member.date9 = parcel.readString();
        member.address2 = parcel.readString();
        member.date8 = parcel.readString();
        member.date7 = parcel.readString();
        member.zipcode2 = parcel.readString();
        member.date6 = parcel.readString();
        member.givesWithFamily = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.date5 = parcel.readString();
        member.date4 = parcel.readString();
        // A count of -1 leaves the list null and a count of 0 gives an empty list, so null and
        // empty both survive the round trip.
        ArrayList<com.norrevex.simplechurch.data.MemberGroup> list = null;
        int count = parcel.readInt();
        if (count >= 0) {
            list = new ArrayList<com.norrevex.simplechurch.data.MemberGroup>(count);
            for (int i = 0; i < count; i++) {
                list.add(MemberGroup$$Parcelable.read(parcel, identityMap));
            }
        }
        member.groups = list;
        member.date3 = parcel.readString();
        member.date2 = parcel.readString();
        member.date1 = parcel.readString();
        member.primaryUid = parcel.readInt() < 0 ? null : parcel.readLong();
        member.canEditAllFields = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        member.address2EndDate = parcel.readString();
        member.memberVisibility = MemberVisibility$$Parcelable.read(parcel, identityMap);
        member.address2StartDate = parcel.readString();
        member.date10 = parcel.readString();
        ArrayList<com.norrevex.simplechurch.data.Member> familyList = null;
        int familyCount = parcel.readInt();
        if (familyCount >= 0) {
            familyList = new ArrayList<com.norrevex.simplechurch.data.Member>(familyCount);
            for (int i = 0; i < familyCount; i++) {
                // Each family member is read through this same method, so back-references are
                // resolved through identityMap.
                familyList.add(read(parcel, identityMap));
            }
        }
        member.family = familyList;
        member.username = parcel.readString();
        // The finished member is also stored under the key read from the stream, so later
        // references that carry that key resolve to it.
        identityMap.put(key, member);
        return member;
    }
}
