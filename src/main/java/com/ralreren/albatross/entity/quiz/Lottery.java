/*
 * Holds the settlement figures of one quiz as Gson reads them from JSON. Each field's
 * @SerializedName gives the snake_case key it is filled from, and the getters and setters only
 * read and write those fields, with no checks and no derived values. Quiz keeps one of these in
 * its lotteryResult field.
 */
package com.ralreren.albatross.entity.quiz;

import com.google.gson.annotations.SerializedName;

public class Lottery {

  /**
   * Typed Object so that any JSON value fits. With Gson's default handling, a JSON number lands
   * here as a Double, a string as a String, an object as a map and JSON null as null, so callers
   * must check the runtime type before casting.
   */
  @SerializedName("created_by")
  private Object createdBy;
  @SerializedName("created_time")
  private String createdTime;
  /**
   * Unlike Quiz's String id, this id is an Object, so a numeric id arrives as a Double: JSON 5
   * reads back as 5.0, and its toString gives "5.0".
   */
  @SerializedName("id")
  private Object id;
  /**
   * The int counters stay 0 when their key is absent or null, so 0 cannot tell an empty lottery
   * from a missing value.
   */
  @SerializedName("loser_input_coins")
  private int loserInputCoins;
  @SerializedName("losers_count")
  private int losersCount;
  /**
   * Stays false when the key is missing or null.
   */
  @SerializedName("lottery_confirmed")
  private boolean lotteryConfirmed;
  @SerializedName("quiz_id")
  private String quizId;
  @SerializedName("remarks")
  private Object remarks;
  /**
   * The commission and earnings fields mix types. These two and winner_earnings are Object while
   * winner_actual_earnings is an int, so only that one can be read without a cast.
   */
  @SerializedName("system_actual_commissions")
  private Object systemActualCommissions;
  @SerializedName("system_commissions")
  private Object systemCommissions;
  @SerializedName("total_input_coins")
  private int totalInputCoins;
  @SerializedName("updated_by")
  private Object updatedBy;
  @SerializedName("updated_time")
  private String updatedTime;
  @SerializedName("winner_actual_earnings")
  private int winnerActualEarnings;
  @SerializedName("winner_earnings")
  private Object winnerEarnings;
  @SerializedName("winner_input_coins")
  private Object winnerInputCoins;
  @SerializedName("winners_count")
  private int winnersCount;

  public Object getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(Object createdBy) {
    this.createdBy = createdBy;
  }

  public Object getUpdatedBy() {
    return updatedBy;
  }

  public void setUpdatedBy(Object updatedBy) {
    this.updatedBy = updatedBy;
  }

  public String getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(String createdTime) {
    this.createdTime = createdTime;
  }

  public String getUpdatedTime() {
    return updatedTime;
  }

  public void setUpdatedTime(String updatedTime) {
    this.updatedTime = updatedTime;
  }

  public Object getId() {
    return id;
  }

  public void setId(Object id) {
    this.id = id;
  }

  public String getQuizId() {
    return quizId;
  }

  public void setQuizId(String quizId) {
    this.quizId = quizId;
  }

  public int getTotalInputCoins() {
    return totalInputCoins;
  }

  public void setTotalInputCoins(int totalInputCoins) {
    this.totalInputCoins = totalInputCoins;
  }

  public Object getWinnerInputCoins() {
    return winnerInputCoins;
  }

  public void setWinnerInputCoins(Object winnerInputCoins) {
    this.winnerInputCoins = winnerInputCoins;
  }

  public int getLoserInputCoins() {
    return loserInputCoins;
  }

  public void setLoserInputCoins(int loserInputCoins) {
    this.loserInputCoins = loserInputCoins;
  }

  public int getWinnersCount() {
    return winnersCount;
  }

  public void setWinnersCount(int winnersCount) {
    this.winnersCount = winnersCount;
  }

  public int getLosersCount() {
    return losersCount;
  }

  public void setLosersCount(int losersCount) {
    this.losersCount = losersCount;
  }

  public Object getSystemCommissions() {
    return systemCommissions;
  }

  public void setSystemCommissions(Object systemCommissions) {
    this.systemCommissions = systemCommissions;
  }

  public Object getSystemActualCommissions() {
    return systemActualCommissions;
  }

  public void setSystemActualCommissions(Object systemActualCommissions) {
    this.systemActualCommissions = systemActualCommissions;
  }

  public Object getWinnerEarnings() {
    return winnerEarnings;
  }

  public void setWinnerEarnings(Object winnerEarnings) {
    this.winnerEarnings = winnerEarnings;
  }

  public int getWinnerActualEarnings() {
    return winnerActualEarnings;
  }

  public void setWinnerActualEarnings(int winnerActualEarnings) {
    this.winnerActualEarnings = winnerActualEarnings;
  }

  public Object getRemarks() {
    return remarks;
  }

  public void setRemarks(Object remarks) {
    this.remarks = remarks;
  }

  public boolean isLotteryConfirmed() {
    return lotteryConfirmed;
  }

  public void setLotteryConfirmed(boolean lotteryConfirmed) {
    this.lotteryConfirmed = lotteryConfirmed;
  }

}
