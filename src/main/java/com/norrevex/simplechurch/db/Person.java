/*
 * Defines the Room row for the person table and two factory methods that build a row from the
 * PojoPerson and Member data objects. Each factory creates an empty Person and copies the source
 * fields one by one through the setters. The Member path also supplies defaults where its source
 * values can be null. Room reads and writes the private columns through the getter and setter
 * pairs, while the two phone columns and the check-in note are public fields. equals, hashCode and
 * toString cover every column, so two instances are equal only when all stored values match.
 */
package com.norrevex.simplechurch.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.PojoPerson;

import java.util.Objects;

/**
 * Each row's fid refers to an fid in the Family table. With NO_ACTION, a change or delete on a
 * family is not carried over to its people. When SQLite enforces foreign keys, a change that would
 * leave a person pointing at a missing family fails instead.
 */
@Entity(foreignKeys =@ForeignKey(
        entity = Family.class,
        parentColumns = "fid",
        childColumns = "fid",
        onDelete = ForeignKey.NO_ACTION,
        onUpdate = ForeignKey.NO_ACTION),
        tableName = "person")
public class Person {
    /**
     * Copies every column one to one with no defaults, so a null string in the PojoPerson stays
     * null in the row.
     */
    public static Person getPersonFromPojoPerson(PojoPerson pojoPerson) {
        Person person = new Person();
        person.setAddress(pojoPerson.address);
        person.setCity(pojoPerson.city);
        person.setFid(pojoPerson.fid);
        person.setFname(pojoPerson.fname);
        person.setHasPicture(pojoPerson.hasPicture);
        person.setLname(pojoPerson.lname);
        person.setPreferredName(pojoPerson.preferredName);
        person.setRelationship(pojoPerson.relationship);
        person.setState(pojoPerson.state);
        person.setUid(pojoPerson.uid);
        person.setUpdated(pojoPerson.updated);
        person.setZipcode(pojoPerson.zipcode);
        person.setPhoneCell(pojoPerson.phoneCell);
        person.setPhoneHome(pojoPerson.phoneHome);
        person.setCheckinNote(pojoPerson.checkinNote);

        return person;
    }

    /**
     * Builds a row from a Member, the type DataService returns for a member. Unlike the PojoPerson
     * path, it substitutes defaults for the two values a Member may lack.
     */
    public static Person getPersonFromMember(Member member) {
        Person person = new Person();

        person.setUid(member.uid);
        person.setPreferredName(member.preferredName);
        person.setFname(member.fname);
        person.setLname(member.lname);
        person.setUpdated(member.updated);
        person.setHasPicture(member.hasPicture);
        // Member.fid can be null while the column is a primitive long, so a missing family becomes
        // 0. Passing the null straight to setFid would throw when it is unboxed.
        person.setFid((member.fid != null ? member.fid : 0));
        person.setRelationship(member.relationship);
        person.setAddress(member.address);
        person.setCity(member.city);
        person.setState(member.state);
        person.setZipcode(member.zipcode);
        person.setPhoneCell(member.phoneCell);
        person.setPhoneHome(member.phoneHome);
        // Only the note from the check-in details is kept. With no details, the column gets the
        // empty string rather than null.
        person.setCheckinNote(
                (member.getCheckInDetails() != null ? member.getCheckInDetails().note : "")
        );

        return person;
    }

    /**
     * The uid comes from the source objects and is not generated by Room, so inserting two people
     * with the same uid is a conflict that each insert's strategy decides.
     */
    @PrimaryKey
    private long uid;
    @ColumnInfo(name = "preferred_name")
    private String preferredName;
    @ColumnInfo
    private String fname;
    @ColumnInfo
    private String lname;
    @ColumnInfo
    private long updated;
    @ColumnInfo(name = "has_picture")
    private boolean hasPicture;
    /**
     * Indexed because this is the foreign key column. Without the index, lookups by family and the
     * foreign key checks on Family changes would scan the whole person table.
     */
    @ColumnInfo(index = true)
    private long fid;
    @ColumnInfo
    private String relationship;
    @ColumnInfo
    private String address;
    @ColumnInfo
    private String city;
    @ColumnInfo
    private String state;
    @ColumnInfo
    private String zipcode;
    @ColumnInfo(name = "phone_cell")
    public String phoneCell;
    @ColumnInfo(name = "phone_home")
    public String phoneHome;
    @ColumnInfo(name = "checkin_note")
    public String checkinNote;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean isHasPicture() {
        return hasPicture;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPhoneCell() {
        return phoneCell;
    }

    public void setPhoneCell(String phoneCell) {
        this.phoneCell = phoneCell;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public void setPhoneHome(String phoneHome) {
        this.phoneHome = phoneHome;
    }

    public String getCheckinNote() {
        return checkinNote;
    }

    public void setCheckinNote(String checkinNote) {
        this.checkinNote = checkinNote;
    }

    /**
     * Compares every column, not just uid, so two copies of the same person stop being equal once
     * any value, such as updated, differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Person person = (Person) o;
        return uid == person.uid &&
                updated == person.updated &&
                hasPicture == person.hasPicture &&
                fid == person.fid &&
                Objects.equals(phoneCell, person.phoneCell) &&
                Objects.equals(phoneHome, person.phoneHome) &&
                Objects.equals(checkinNote, person.checkinNote) &&
                Objects.equals(preferredName, person.preferredName) &&
                Objects.equals(fname, person.fname) &&
                Objects.equals(lname, person.lname) &&
                Objects.equals(relationship, person.relationship) &&
                Objects.equals(address, person.address) &&
                Objects.equals(city, person.city) &&
                Objects.equals(state, person.state) &&
                Objects.equals(zipcode, person.zipcode);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hash(phoneCell, phoneHome, checkinNote, uid, preferredName, fname, lname, updated, hasPicture, fid, relationship, address, city, state, zipcode);
    }
    
    @Override
    public String toString() {
        return "Person{" +
                "phoneCell='" + phoneCell + '\'' +
                ", phoneHome='" + phoneHome + '\'' +
                ", checkinNote='" + checkinNote + '\'' +
                ", uid=" + uid +
                ", preferredName='" + preferredName + '\'' +
                ", fname='" + fname + '\'' +
                ", lname='" + lname + '\'' +
                ", updated=" + updated +
                ", hasPicture=" + hasPicture +
                ", fid=" + fid +
                ", relationship='" + relationship + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zipcode='" + zipcode + '\'' +
                '}';
    }
}
