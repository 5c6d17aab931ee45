package com.ralreren.albatross.callback;

/**
 * Reports a record for the row at adapterPosition, carrying a string id.
 */
public interface RecordCallback {
    void onRecord(int adapterPosition, String id, String title, String description);
}
