/*
 * Holds two moments shown side by side in one home list row; rightMoment is null for an unpaired
 * last moment.
 */
package com.ralreren.albatross.adapter.home;

import com.ralreren.albatross.entity.home.HomeMomentEntity;

public class MomentPair {

    public HomeMomentEntity leftMoment;
    public HomeMomentEntity rightMoment;

    MomentPair(HomeMomentEntity left, HomeMomentEntity right) {
        this.leftMoment = left;
        this.rightMoment = right;
    }
}
