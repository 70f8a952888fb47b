/*
 * A mutable holder filled through setters. Equals and hashCode read only name and number, so the
 * photo never affects equality, and null names or numbers are compared through Objects.equals.
 */
package contacts;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * One phone contact as the search lists it: name, number and an optional photo. Two items with the
 * same name and number are equal, so a contact with several rows is listed once.
 */
public class ContactItem {
    private String name;
    private String number;
    private Bitmap photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactItem)) return false;
        ContactItem other = (ContactItem) o;
        return Objects.equals(name, other.name) && Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals. Changing the name or number while the item
        // sits in a hash set, or serves as a map key, leaves it under its old hash.
        return Objects.hash(name, number);
    }
}
