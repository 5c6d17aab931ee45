/*
 * One past medal period: an int period number, start and end date strings, and the list of medals.
 * All of them have getters only and are null or 0 when missing.
 */
package com.ralreren.albatross.entity.medal;

import java.util.List;

public class HistoryMedalEntity {
    private int period;
    private String start_date;
    private String end_date;
    private List<MedalEntity> medals;

    public int getPeriod() {
        return period;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public List<MedalEntity> getMedals() {
        return medals;
    }
}
