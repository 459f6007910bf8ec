/*
 * Carries one decoded barcode: type, raw and display text, raw bytes, corner points, format, and
 * typed payloads for calendar event, contact, email, phone, SMS, Wi-Fi, geo point, URL bookmark
 * and driver license. writeToParcel writes each of the fifteen fields under its own field id from
 * 1 to 15, between a header opened at the start and closed at the end.
 */
package app.util;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class BarcodeParcelable extends ParcelableBase {
    public static final Parcelable.Creator<BarcodeParcelable> CREATOR = new ParcelableCreator(15);
    public final int type;
    public final String rawValue;
    public final String displayValue;
    public final byte[] rawBytes;
    public final Point[] cornerPoints;
    public final int format;
    public final CalendarEvent calendarEvent;
    public final ContactInfo contactInfo;
    public final Email email;
    public final Phone phone;
    public final Sms sms;
    public final WifiInfo wifiInfo;
    public final GeoPoint geoPoint;
    public final UrlBookmark urlBookmark;
    public final DriverLicense driverLicense;

    /**
     * Stores every argument by reference, so later changes to the rawBytes or cornerPoints arrays
     * by the caller show through.
     */
    public BarcodeParcelable(int type, String rawValue, String displayValue, byte[] rawBytes, Point[] cornerPoints, int format, CalendarEvent calendarEvent, ContactInfo contactInfo, Email email, Phone phone, Sms sms, WifiInfo wifiInfo, GeoPoint geoPoint, UrlBookmark urlBookmark, DriverLicense driverLicense) {
        this.type = type;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.rawBytes = rawBytes;
        this.cornerPoints = cornerPoints;
        this.format = format;
        this.calendarEvent = calendarEvent;
        this.contactInfo = contactInfo;
        this.email = email;
        this.phone = phone;
        this.sms = sms;
        this.wifiInfo = wifiInfo;
        this.geoPoint = geoPoint;
        this.urlBookmark = urlBookmark;
        this.driverLicense = driverLicense;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned start position is what finishHeader needs, so every field write must come
        // between these two calls.
        int headerStart = ParcelWriter.beginHeader(dest, 20293);
        // Ints are written as a header call for the field id followed by a bare writeInt, unlike
        // the other fields, whose writers take the id directly; field 6 follows the same pattern.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.type);
        ParcelWriter.writeString(dest, 2, this.rawValue);
        ParcelWriter.writeString(dest, 3, this.displayValue);
        ParcelWriter.writeByteArray(dest, 4, this.rawBytes);
        // flags is passed on so nested arrays and parcelables are written with the caller's flags.
        ParcelWriter.writeTypedArray(dest, 5, this.cornerPoints, flags);
        ParcelWriter.writeHeader(dest, 6, 4);
        dest.writeInt(this.format);
        ParcelWriter.writeParcelable(dest, 7, this.calendarEvent, flags);
        ParcelWriter.writeParcelable(dest, 8, this.contactInfo, flags);
        ParcelWriter.writeParcelable(dest, 9, this.email, flags);
        ParcelWriter.writeParcelable(dest, 10, this.phone, flags);
        ParcelWriter.writeParcelable(dest, 11, this.sms, flags);
        ParcelWriter.writeParcelable(dest, 12, this.wifiInfo, flags);
        ParcelWriter.writeParcelable(dest, 13, this.geoPoint, flags);
        ParcelWriter.writeParcelable(dest, 14, this.urlBookmark, flags);
        ParcelWriter.writeParcelable(dest, 15, this.driverLicense, flags);
        // Closes the header opened above; the field ids used here decide where each value lands in
        // the parcel.
        ParcelWriter.finishHeader(dest, headerStart);
    }
}
