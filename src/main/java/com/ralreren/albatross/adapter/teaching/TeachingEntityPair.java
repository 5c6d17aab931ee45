/*
 * Holds two teaching entries as a pair, with public fields the caller can read or replace
 * directly.
 */
package com.ralreren.albatross.adapter.teaching;

import com.ralreren.albatross.entity.teaching.TeachingMainEntity;

public class TeachingEntityPair {
    public TeachingMainEntity first;
    public TeachingMainEntity second;

    public TeachingEntityPair(TeachingMainEntity entityFirst, TeachingMainEntity entitySecond) {
        this.first = entityFirst;
        this.second = entitySecond;
    }
}
