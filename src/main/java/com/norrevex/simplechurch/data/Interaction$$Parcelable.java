/*
 * Writes an Interaction into an Android Parcel and reads it back, field by field, in one fixed
 * order: summary, instructions, overdue, person, dateCompleted, canEdit, id, completed, assignee,
 * type, dateAssigned, dateCompleteBy. An IdentityCollection shared across the nested Member and
 * InteractionType writers and readers gives each object a number, so an instance reached twice is
 * written once and later referred to by that number. Any change to the field order must be made in
 * write and read together, or reads will take values from the wrong fields.
 */
package com.norrevex.simplechurch.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Interaction$$Parcelable
    implements Parcelable, ParcelWrapper<com.norrevex.simplechurch.data.Interaction> {

  /**
   * The wrapped Interaction, returned by getParcel.
   */
  private com.norrevex.simplechurch.data.Interaction interaction$$0;

  public Interaction$$Parcelable(com.norrevex.simplechurch.data.Interaction interaction$$2) {
    interaction$$0 = interaction$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    // Each top-level write starts a new identity map, so numbering restarts for every parcel.
    write(interaction$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(com.norrevex.simplechurch.data.Interaction interaction$$1, Parcel parcel$$3, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an instance not yet written. A known instance writes only its number
    // and none of its fields.
    int identity$$0 = identityMap$$0.getKey(interaction$$1);
    if (identity$$0 != -1) {
      parcel$$3.writeInt(identity$$0);
    } else {
      // Registers the instance and writes its new number ahead of the fields, and read consumes
      // that number first.
      parcel$$3.writeInt(identityMap$$0.put(interaction$$1));
      parcel$$3.writeString(interaction$$1.summary);
      parcel$$3.writeString(interaction$$1.instructions);
      // Nullable wrappers use a marker int: -1 for null, or 1 followed by the value. For example,
      // overdue true writes 1 then 1, and null writes only -1.
      if (interaction$$1.overdue == null) {
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(1);
        parcel$$3.writeInt(interaction$$1.overdue ? 1 : 0);
      }
      // Nested members go through the same identity map, so a person who is also the assignee is
      // written in full once.
      Member$$Parcelable.write(interaction$$1.person, parcel$$3, flags$$0, identityMap$$0);
      parcel$$3.writeString(interaction$$1.dateCompleted);
      if (interaction$$1.canEdit == null) {
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(1);
        parcel$$3.writeInt(interaction$$1.canEdit ? 1 : 0);
      }
      if (interaction$$1.id == null) {
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(1);
        parcel$$3.writeLong(interaction$$1.id);
      }
      if (interaction$$1.completed == null) {
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(1);
        parcel$$3.writeInt(interaction$$1.completed ? 1 : 0);
      }
      Member$$Parcelable.write(interaction$$1.assignee, parcel$$3, flags$$0, identityMap$$0);
      InteractionType$$Parcelable.write(interaction$$1.type, parcel$$3, flags$$0, identityMap$$0);
      parcel$$3.writeString(interaction$$1.dateAssigned);
      parcel$$3.writeString(interaction$$1.dateCompleteBy);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norrevex.simplechurch.data.Interaction getParcel() {
    return interaction$$0;
  }

  public static final Parcelable.Creator<Interaction$$Parcelable> CREATOR = new Parcelable.Creator<Interaction$$Parcelable>() {
    @Override
    public Interaction$$Parcelable[] newArray(int size) {
      return new Interaction$$Parcelable[size];
    }

    @Override
    public Interaction$$Parcelable createFromParcel(Parcel parcel$$4) {
      // Each parcel is read with a fresh identity map, matching the fresh map used when writing.
      return new Interaction$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }
  };

  /**
   * Reads the identity number first. A number already mapped returns the earlier instance, and a
   * still-reserved entry means a loop.
   */
  public static com.norrevex.simplechurch.data.Interaction read(Parcel parcel$$5, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$5.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.norrevex.simplechurch.data.Interaction) identityMap$$1.get(identity$$1);
    }
    // Stores the empty instance under a reserved key before its fields are read, so the nested
    // reads below run with it already in the map.
    int key$$0 = identityMap$$1.reserve();
    com.norrevex.simplechurch.data.Interaction interaction$$3 = new com.norrevex.simplechurch.data.Interaction();
    identityMap$$1.put(key$$0, interaction$$3);
    interaction$$3.summary = parcel$$5.readString();
    interaction$$3.instructions = parcel$$5.readString();
    // A negative marker means the writer stored null, and no value follows.
    int int$$4 = parcel$$5.readInt();
    if (int$$4 < 0) {
      interaction$$3.overdue = null;
    } else {
      interaction$$3.overdue = parcel$$5.readInt() == 1;
    }
    // Nested objects are read in the same position the writer used for them.
    interaction$$3.person = Member$$Parcelable.read(parcel$$5, identityMap$$1);
    interaction$$3.dateCompleted = parcel$$5.readString();
    int int$$5 = parcel$$5.readInt();
    if (int$$5 < 0) {
      interaction$$3.canEdit = null;
    } else {
      interaction$$3.canEdit = parcel$$5.readInt() == 1;
    }
    int int$$6 = parcel$$5.readInt();
    if (int$$6 < 0) {
      interaction$$3.id = null;
    } else {
      interaction$$3.id = parcel$$5.readLong();
    }
    int int$$7 = parcel$$5.readInt();
    if (int$$7 < 0) {
      interaction$$3.completed = null;
    } else {
      interaction$$3.completed = parcel$$5.readInt() == 1;
    }
    interaction$$3.assignee = Member$$Parcelable.read(parcel$$5, identityMap$$1);
    interaction$$3.type = InteractionType$$Parcelable.read(parcel$$5, identityMap$$1);
    interaction$$3.dateAssigned = parcel$$5.readString();
    interaction$$3.dateCompleteBy = parcel$$5.readString();
    // Records the finished instance under the number read from the parcel, so later references to
    // that number return this object.
    identityMap$$1.put(identity$$1, interaction$$3);
    return interaction$$3;
  }
}
