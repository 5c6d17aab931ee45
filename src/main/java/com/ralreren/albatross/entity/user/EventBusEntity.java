/*
 * Holds one mutable boolean flag that stays false until setIsfinished changes it.
 */
package com.ralreren.albatross.entity.user;

public class EventBusEntity {
    private boolean isfinished;

    public boolean isfinished() {
        return isfinished;
    }

    public void setIsfinished(boolean isfinished) {
        this.isfinished = isfinished;
    }
}
