package com.ralreren.albatross.entity.topic;

import com.ralreren.albatross.entity.community.Topic;

/** A topic as the topic picker's list shows it. */
public class TopicCustomEntity extends Topic {
}
