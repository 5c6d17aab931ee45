/*
 * Models one quiz entry as Gson reads it from JSON, together with its nested Question, Lottery
 * result, banker UserBean and Bet array, and serves as a row item for a
 * BaseRecyclerViewAdapterHelper multi-type list through getItemType. Most fields are filled from
 * their @SerializedName keys. itemType and havePasswordCache carry no annotation, so Gson matches
 * them only by their Java names, and their setters let code set them after parsing. Accessors
 * store and return references as given, so arrays and nested objects are shared with whoever holds
 * them, and toString gathers every field into one debugging string.
 */
package com.ralreren.albatross.entity.quiz;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.ralreren.albatross.entity.user.UserBean;

import java.util.Arrays;

/**
 * Quiz objects double as list items: a multi-type list adapter asks each one for getItemType, so
 * the same class can appear in differently laid out rows.
 */
public class Quiz implements MultiItemEntity {

  @SerializedName("created_by")
  private String createdBy;
  @SerializedName("updated_by")
  private String updatedBy;
  @SerializedName("created_time")
  private String createdTime;
  @SerializedName("updated_time")
  private String updatedTime;
  /**
   * Here id is a String while Lottery's id is an Object, so a JSON number 5 becomes the string "5"
   * in this class but the Double 5.0 in Lottery.
   */
  @SerializedName("id")
  private String id;
  @SerializedName("status")
  private String status;
  @SerializedName("type")
  private String type;
  @SerializedName("betting_mode")
  private String bettingMode;
  /**
   * The bet limits and quotas are ints, so a missing key leaves 0, and nothing here checks that
   * the minimum is at most the maximum.
   */
  @SerializedName("minimum_bet_amount_limits")
  private int minimumBetAmountLimits;
  @SerializedName("maximum_bet_amount_limits")
  private int maximumBetAmountLimits;
  @SerializedName("base_bet_unit_quota")
  private int baseBetUnitQuota;
  @SerializedName("preset_quota")
  private int presetQuota;
  @SerializedName("allowed_country_or_region_code")
  private String allowedCountryOrRegionCode;
  /**
   * The nested Question and the flat questionId both come straight from the JSON, and nothing here
   * keeps them consistent.
   */
  @SerializedName("question")
  private Question question;
  @SerializedName("question_id")
  private String questionId;
  /**
   * Null when the key is absent. getCandidateOptionIds returns this same array, so writes through
   * it change this Quiz.
   */
  @SerializedName("candidate_option_ids")
  private String[] candidateOptionIds;
  @SerializedName("event_id")
  private String eventId;
  @SerializedName("event_name")
  private String eventName;
  /**
   * Filled from the nested lottery_result object into a Lottery, and null when that key is absent
   * or null.
   */
  @SerializedName("lottery_result")
  private Lottery lotteryResult;
  @SerializedName("title")
  private String title;
  /**
   * passcodeRequired and passcode are independent fields; the flag is not derived from whether a
   * passcode is set.
   */
  @SerializedName("passcode_required")
  private boolean passcodeRequired;
  @SerializedName("passcode")
  private String passcode;
  /**
   * startTime, endTime and lotteryTime are kept as the raw strings from the JSON, and no parsing
   * or comparison happens in this class.
   */
  @SerializedName("start_time")
  private String startTime;
  @SerializedName("end_time")
  private String endTime;
  @SerializedName("maximum_limits_of_participants")
  private int maximumLimitsOfParticipants;
  @SerializedName("should_synchronize_live_stream")
  private boolean shouldSynchronizeLiveStream;
  @SerializedName("coins_amount")
  private int coinsAmount;
  @SerializedName("lottery_time")
  private String lotteryTime;
  @SerializedName("banker")
  private UserBean banker;
  /**
   * Shared the same way as candidateOptionIds: getBets and setBets pass the array reference
   * through without copying.
   */
  @SerializedName("bets")
  private Bet[] bets;

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public String getUpdatedBy() {
    return updatedBy;
  }

  public void setUpdatedBy(String updatedBy) {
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

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getBettingMode() {
    return bettingMode;
  }

  public void setBettingMode(String bettingMode) {
    this.bettingMode = bettingMode;
  }

  public int getMinimumBetAmountLimits() {
    return minimumBetAmountLimits;
  }

  public void setMinimumBetAmountLimits(int minimumBetAmountLimits) {
    this.minimumBetAmountLimits = minimumBetAmountLimits;
  }

  public int getMaximumBetAmountLimits() {
    return maximumBetAmountLimits;
  }

  public void setMaximumBetAmountLimits(int maximumBetAmountLimits) {
    this.maximumBetAmountLimits = maximumBetAmountLimits;
  }

  public int getBaseBetUnitQuota() {
    return baseBetUnitQuota;
  }

  public void setBaseBetUnitQuota(int baseBetUnitQuota) {
    this.baseBetUnitQuota = baseBetUnitQuota;
  }

  public int getPresetQuota() {
    return presetQuota;
  }

  public void setPresetQuota(int presetQuota) {
    this.presetQuota = presetQuota;
  }

  public String getAllowedCountryOrRegionCode() {
    return allowedCountryOrRegionCode;
  }

  public void setAllowedCountryOrRegionCode(String allowedCountryOrRegionCode) {
    this.allowedCountryOrRegionCode = allowedCountryOrRegionCode;
  }

  public Question getQuestion() {
    return question;
  }

  public void setQuestion(Question question) {
    this.question = question;
  }

  public String getQuestionId() {
    return questionId;
  }

  public void setQuestionId(String questionId) {
    this.questionId = questionId;
  }

  public String[] getCandidateOptionIds() {
    return candidateOptionIds;
  }

  public void setCandidateOptionIds(String[] candidateOptionIds) {
    this.candidateOptionIds = candidateOptionIds;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getEventName() {
    return eventName;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public Lottery getLotteryResult() {
    return lotteryResult;
  }

  public void setLotteryResult(Lottery lotteryResult) {
    this.lotteryResult = lotteryResult;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public boolean isPasscodeRequired() {
    return passcodeRequired;
  }

  public void setPasscodeRequired(boolean passcodeRequired) {
    this.passcodeRequired = passcodeRequired;
  }

  public String getPasscode() {
    return passcode;
  }

  public void setPasscode(String passcode) {
    this.passcode = passcode;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public int getMaximumLimitsOfParticipants() {
    return maximumLimitsOfParticipants;
  }

  public void setMaximumLimitsOfParticipants(int maximumLimitsOfParticipants) {
    this.maximumLimitsOfParticipants = maximumLimitsOfParticipants;
  }

  public boolean isShouldSynchronizeLiveStream() {
    return shouldSynchronizeLiveStream;
  }

  public void setShouldSynchronizeLiveStream(boolean shouldSynchronizeLiveStream) {
    this.shouldSynchronizeLiveStream = shouldSynchronizeLiveStream;
  }

  public int getCoinsAmount() {
    return coinsAmount;
  }

  public void setCoinsAmount(int coinsAmount) {
    this.coinsAmount = coinsAmount;
  }

  public String getLotteryTime() {
    return lotteryTime;
  }

  public void setLotteryTime(String lotteryTime) {
    this.lotteryTime = lotteryTime;
  }

  public UserBean getBanker() {
    return banker;
  }

  public void setBanker(UserBean banker) {
    this.banker = banker;
  }

  public Bet[] getBets() {
    return bets;
  }

  public void setBets(Bet[] bets) {
    this.bets = bets;
  }

  public boolean isLoginUserIsBet() {
    return loginUserIsBet;
  }

  public void setLoginUserIsBet(boolean loginUserIsBet) {
    this.loginUserIsBet = loginUserIsBet;
  }

  /**
   * Declared after its accessors, which Java allows; like the other annotated fields, it is read
   * from login_user_is_bet.
   */
  @SerializedName("login_user_is_bet")
  private boolean loginUserIsBet;

  private boolean havePasswordCache;

  public boolean isHavePasswordCache() {
    return havePasswordCache;
  }

  public void setHavePasswordCache(boolean havePasswordCache) {
    this.havePasswordCache = havePasswordCache;
  }

  /**
   * Builds one debugging string of every field, starting with itemType. Arrays go through
   * Arrays.toString, which prints "null" for a null array and prints each element by its own
   * toString.
   */
  @Override
  public String toString() {
    // Lottery declares no toString, so lotteryResult prints in Object's default class-and-hash
    // form, while question, banker and the bets elements print as their own classes define. The
    // passcode value is included as stored.
    return "Quiz{" +
        "itemType=" + itemType +
        ", createdBy='" + createdBy + '\'' +
        ", updatedBy='" + updatedBy + '\'' +
        ", createdTime='" + createdTime + '\'' +
        ", updatedTime='" + updatedTime + '\'' +
        ", id=" + id +
        ", status='" + status + '\'' +
        ", type='" + type + '\'' +
        ", bettingMode='" + bettingMode + '\'' +
        ", minimumBetAmountLimits=" + minimumBetAmountLimits +
        ", maximumBetAmountLimits=" + maximumBetAmountLimits +
        ", baseBetUnitQuota=" + baseBetUnitQuota +
        ", presetQuota=" + presetQuota +
        ", allowedCountryOrRegionCode='" + allowedCountryOrRegionCode + '\'' +
        ", question=" + question +
        ", questionId=" + questionId +
        ", candidateOptionIds=" + Arrays.toString(candidateOptionIds) +
        ", eventId=" + eventId +
        ", eventName='" + eventName + '\'' +
        ", lotteryResult=" + lotteryResult +
        ", title='" + title + '\'' +
        ", passcodeRequired=" + passcodeRequired +
        ", passcode='" + passcode + '\'' +
        ", startTime='" + startTime + '\'' +
        ", endTime='" + endTime + '\'' +
        ", maximumLimitsOfParticipants=" + maximumLimitsOfParticipants +
        ", shouldSynchronizeLiveStream=" + shouldSynchronizeLiveStream +
        ", coinsAmount=" + coinsAmount +
        ", lotteryTime='" + lotteryTime + '\'' +
        ", banker=" + banker +
        ", bets=" + Arrays.toString(bets) +
        ", loginUserIsBet=" + loginUserIsBet +
        ", havePasswordCache=" + havePasswordCache +
        '}';
  }

  /**
   * Has no annotation, so JSON does not set it unless a key named itemType is present. A
   * multi-type adapter reads it through getItemType to pick a view type, and it is 0 until
   * setItemType is called.
   */
  private int itemType;

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  /**
   * Returns only the stored itemType; nothing derives it from type or status.
   */
  @Override
  public int getItemType() {
    return itemType;
  }

}
