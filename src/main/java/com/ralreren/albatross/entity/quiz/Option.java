/*
 * An option of a quiz question: an id, a description, a bettor count, a flag for the signed-in
 * user's bet, and the bets placed on it. Callers update the count, the flag and the bet list
 * through setters, and itemType lets a multi-type adapter choose a layout.
 */
package com.ralreren.albatross.entity.quiz;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.List;

public class Option implements MultiItemEntity, Serializable {
    private String id;
    private String description;
    /**
     * This count is stored as given, and updating it does not change involvedBets. A caller adding
     * a bet updates both, for example raising the count from 3 to 4 while appending the Bet.
     */
    private int aggregatedBettorsCount;
    /**
     * This flag defaults to false until the caller sets it.
     */
    private boolean loginUserIsBet;
    /**
     * The bet list is held by reference, so setInvolvedBets stores the caller's list and
     * getInvolvedBets returns that same list.
     */
    private List<Bet> involvedBets;
    /**
     * This field is not fetched data. It stays 0 until setItemType is called.
     */
    private int itemType;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getAggregatedBettorsCount() {
        return aggregatedBettorsCount;
    }

    public void setAggregatedBettorsCount(int aggregatedBettorsCount) {
        this.aggregatedBettorsCount = aggregatedBettorsCount;
    }

    public boolean isLoginUserIsBet() {
        return loginUserIsBet;
    }

    public void setLoginUserIsBet(boolean loginUserIsBet) {
        this.loginUserIsBet = loginUserIsBet;
    }

    public List<Bet> getInvolvedBets() {
        return involvedBets;
    }

    public void setInvolvedBets(List<Bet> involvedBets) {
        this.involvedBets = involvedBets;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
