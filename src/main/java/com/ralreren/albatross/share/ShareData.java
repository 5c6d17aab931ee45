package com.ralreren.albatross.share;

import java.io.Serializable;

/** The old share item handed to the share screens as "extra_share_data". */
public class ShareData implements Serializable {
    public String id;
}
