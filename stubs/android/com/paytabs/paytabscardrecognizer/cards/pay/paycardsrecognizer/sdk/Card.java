/*
 * Stand-in for the card recognizer library's scanned card (a camera device, not to be had here):
 * the card a scan returns in its result intent, with the members CardScanContract reads.
 */
package com.paytabs.paytabscardrecognizer.cards.pay.paycardsrecognizer.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {
    private final String cardNumber;
    private final String cardHolderName;
    private final String expirationDate;

    public Card(String cardNumber, String cardHolderName, String expirationDate) {
        this.cardNumber = cardNumber;
        this.cardHolderName = cardHolderName;
        this.expirationDate = expirationDate;
    }

    public String getCardNumber() { return cardNumber; }

    public String getCardHolderName() { return cardHolderName; }

    public String getExpirationDate() { return expirationDate; }

    /** The number with all but its last four digits masked. */
    public String getCardNumberRedacted() {
        if (cardNumber == null) return null;
        int keep = Math.max(0, cardNumber.length() - 4);
        return cardNumber.substring(0, keep).replaceAll("\\d", "*") + cardNumber.substring(keep);
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardNumber);
        out.writeString(cardHolderName);
        out.writeString(expirationDate);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override public Card createFromParcel(Parcel in) {
            return new Card(in.readString(), in.readString(), in.readString());
        }

        @Override public Card[] newArray(int size) { return new Card[size]; }
    };
}
