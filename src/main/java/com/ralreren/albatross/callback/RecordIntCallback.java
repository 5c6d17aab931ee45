package com.ralreren.albatross.callback;

/**
 * Same shape as RecordCallback, but the record id is an int.
 */
public interface RecordIntCallback {
    void onRecord(int adapterPosition,int id, String title, String description);
}
