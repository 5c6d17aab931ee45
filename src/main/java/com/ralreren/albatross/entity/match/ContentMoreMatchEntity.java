/*
 * A CommonEntity page whose items are MatchDetailEntity, adding nothing of its own.
 */
package com.ralreren.albatross.entity.match;

import com.ralreren.albatross.entity.CommonEntity;

public class ContentMoreMatchEntity extends CommonEntity<MatchDetailEntity> {
}
