/*
 * A bet in a quiz: the bettor, the coin amount, the betting time, the chosen option id and the
 * quiz id. It is Parcelable, so whole Bet objects can be passed through Intents and Bundles.
 * writeToParcel and CREATOR keep the five fields in the same order.
 */
package com.ralreren.albatross.entity.quiz;

import android.os.Parcel;
import android.os.Parcelable;
import com.ralreren.albatross.entity.user.UserBean;

public class Bet implements Parcelable {
    private UserBean bettor;
    private int coinsAmount;
    private String bettingTime;
    private String chosenOptionId;
    private String quizId;

    /**
     * This creator reads the fields in exactly the order writeToParcel writes them. Reordering
     * either side shifts every later value into the wrong field.
     */
    public static final Creator<Bet> CREATOR = new Creator<Bet>() {
        @Override
        public Bet createFromParcel(Parcel in) {
            Bet bet = new Bet();
            // The UserBean class loader lets the nested Parcelable be created again. A null bettor
            // is written as a null marker and read back as null.
            bet.bettor = in.readParcelable(UserBean.class.getClassLoader());
            bet.coinsAmount = in.readInt();
            bet.bettingTime = in.readString();
            bet.chosenOptionId = in.readString();
            bet.quizId = in.readString();
            return bet;
        }

        @Override
        public Bet[] newArray(int size) {
            return new Bet[size];
        }
    };

    /**
     * The parcel holds no file descriptors, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel writes bettor, then coinsAmount, bettingTime, chosenOptionId and quizId.
        // createFromParcel must read them in that same order.
        dest.writeParcelable(bettor, flags);
        dest.writeInt(coinsAmount);
        dest.writeString(bettingTime);
        dest.writeString(chosenOptionId);
        dest.writeString(quizId);
    }
    public UserBean getBettor() {
        return bettor;
    }

    public void setBettor(UserBean bettor) {
        this.bettor = bettor;
    }

    public void setCoinsAmount(int coinsAmount) {
        this.coinsAmount = coinsAmount;
    }

    public void setBettingTime(String bettingTime) {
        this.bettingTime = bettingTime;
    }

    public void setChosenOptionId(String chosenOptionId) {
        this.chosenOptionId = chosenOptionId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }
}
