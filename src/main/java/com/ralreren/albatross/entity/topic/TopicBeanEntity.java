package com.ralreren.albatross.entity.topic;

import com.ralreren.albatross.entity.community.Topic;

/** A topic picked or created in the topic picker, as it goes back on EventBus. */
public class TopicBeanEntity extends Topic {
}
