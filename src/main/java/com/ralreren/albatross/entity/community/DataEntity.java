/*
 * A CommonEntity page whose items are moments. isHasNext forwards to the inherited getHasNext.
 */
package com.ralreren.albatross.entity.community;

import com.ralreren.albatross.entity.CommonEntity;

public class DataEntity extends CommonEntity<CommunityEntity> {

    public boolean isHasNext() {
        return getHasNext();
    }
}
